/*
 * Gives the paging library a new ReViewPageDataSource over the shared repository whenever it asks
 * for one.
 */
package com.zalberex.hibaby.function.review.paging

import android.arch.paging.DataSource

class ReViewPageDataSourceFactory(private val repository: ReViewDataRepository) : DataSource.Factory<Int, ReviewDataBean>() {

    override fun create(): DataSource<Int, ReviewDataBean> {
        return ReViewPageDataSource(repository)
    }
}
