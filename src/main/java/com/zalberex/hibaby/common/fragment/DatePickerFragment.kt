/*
 * Date picker dialog that opens on today's date. When a date is chosen, it keeps the year, month
 * and day and writes them as year-MM-dd into the date field, if one is set.
 */
package com.zalberex.hibaby.common.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker
import android.widget.EditText

import java.util.Calendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

	var date: EditText? = null
	private var _year = 1970
	private var _month = 0
	private var _day = 0

	/**
	 * @Title: @Description:get the date value which user input result
	 */
	val value: String
		get() = "$_year$_month$_day"

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val c = Calendar.getInstance()
		val year = c.get(Calendar.YEAR)
		val month = c.get(Calendar.MONTH)
		val day = c.get(Calendar.DAY_OF_MONTH)
		return DatePickerDialog(activity, this, year, month, day)
	}

	override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
		_year = year
		// DatePicker months are 0-based, so 2 becomes 3. The text pads month and day values below
		// 10 to two digits, so 3 appears as 03.
		_month = monthOfYear + 1
		_day = dayOfMonth
		var ed = this.date
		if (null != ed) {
			ed!!.setText("$year-${if (_month < 10) ("0" + _month) else _month}-${if (_day < 10) ("0" + _day) else _day}")
		}
	}
}
