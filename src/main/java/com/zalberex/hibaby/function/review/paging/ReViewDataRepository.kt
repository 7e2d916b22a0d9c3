/*
 * Reads paged index rows from the local database and turns each into a ReviewDataBean of id, name
 * and dataValue, the form the paging source hands to the list.
 */
package com.zalberex.hibaby.function.review.paging

import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.common.sql.SqlIndexDataBean

class ReViewDataRepository {

    private val sqlDao = LocalDbFunctionHelper()

    /**
     * The initial load always reads page 0.
     */
    fun loadData(size: Int): List<ReviewDataBean> {
        return loadPageData(0, size)
    }

    fun loadPageData(page: Int, size: Int): List<ReviewDataBean> {
        return coverData(sqlDao.returnIndexDataByPage(page, size))
    }

    private fun coverData(list: List<SqlIndexDataBean>): List<ReviewDataBean> {
        val dataList = mutableListOf<ReviewDataBean>()
        for (message in list) {
            dataList.add(ReviewDataBean(message.id, message.name, message.dataValue))
        }
        return dataList
    }
}
