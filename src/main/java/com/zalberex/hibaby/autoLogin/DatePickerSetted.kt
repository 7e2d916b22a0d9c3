package com.zalberex.hibaby.autoLogin

/**
 * Interface to listen for a date setting
 */
fun interface DatePickerSetted {
    /**
     * Receives the picked date as "yyyy-MM-dd" with a 1-based month.
     */
    fun dateSetted(date: String)
}
