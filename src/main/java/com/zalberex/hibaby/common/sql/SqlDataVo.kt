package com.zalberex.hibaby.common.sql

/**
 * The beat rows of one recording (LocalDbFunctionHelper.returnData), one entry a row in table
 * order. count is the number of rows the query found.
 */
class SqlDataVo(val count: Int) {
    /**
     * Heart rate of each sample (-1 where none was found).
     */
    val value = ArrayList<Int>(count)

    /**
     * 1 where a fetal movement was marked, else 0.
     */
    val move = ArrayList<Int>(count)

    /**
     * The current-value flag stored with each sample.
     */
    val curvalue = ArrayList<Int>(count)
}
