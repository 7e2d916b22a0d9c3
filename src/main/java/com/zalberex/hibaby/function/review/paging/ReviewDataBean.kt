package com.zalberex.hibaby.function.review.paging

/**
 * DataBean
 */
data class ReviewDataBean(var id: Long, var name: String, var dataValue : Int)
