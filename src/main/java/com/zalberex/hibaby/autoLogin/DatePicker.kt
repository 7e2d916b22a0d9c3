/*
 * Shows a date picker dialog that opens on the user's stored date when it parses, and otherwise on
 * today. It reports the chosen date as a year-month-day string to an optional DatePickerSetted
 * listener, and keeps the last pick in fields that value reads.
 */
package com.zalberex.hibaby.autoLogin

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.zalberex.hibaby.utils.CommonUtils
import java.util.Calendar

class DatePicker : DialogFragment(), DatePickerDialog.OnDateSetListener {
    var c: Context? = null
    private var _year = 1970
    private var _month = 0
    private var _day = 0

    var datePicked: DatePickerSetted? = null

    /**
     * Joins the fields with no separators or padding, so 2024, 3, 5 gives "202435"; before any
     * pick it is "197000".
     */
    val value: String
        get() = "" + _year + _month + _day

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)

        val bt = CommonUtils.getUserDate()
        // A stored value such as "2024-03-05" splits on hyphens; the month drops by one because
        // Calendar months count from zero.
        if (bt != null && bt.length >= 10) {
            val ss = bt.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (ss.size >= 3) {
                year = Integer.parseInt(ss[0])
                month = Integer.parseInt(ss[1]) - 1
                day = Integer.parseInt(ss[2])
            }
        }

        return CustomDatePickerDialog(activity!!, this, year, month, day)
    }

    override fun onDateSet(view: android.widget.DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        _year = year
        // Back to one-based, so zero-based 2 with day 5 sends "2024-03-05".
        _month = monthOfYear + 1
        _day = dayOfMonth

        if (datePicked != null) {
            datePicked!!.dateSetted(String.format("%02d-%02d-%02d", _year, _month, _day))
        }
    }
}
