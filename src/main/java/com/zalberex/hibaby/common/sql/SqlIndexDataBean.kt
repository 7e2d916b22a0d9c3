package com.zalberex.hibaby.common.sql

/**
 * One index-table row as LocalDbFunctionHelper.returnIndexDataByPage reads it: a list id, the
 * recording's name (brdDBName) and its average heart rate (AvHR).
 */
data class SqlIndexDataBean(var id: Long, var name: String, var dataValue: Int)
