/*
 * Date picker that opens on the date stored through CommonUtils, or on today if none is usable. It
 * saves each chosen date back as year-MM-dd, then refreshes dateText. The refresh compares the
 * stored date with the current time and fills a string template with weeks, days and a gap count,
 * or with dashes.
 */
package com.zalberex.hibaby.common.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker
import android.widget.TextView

import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.CommonUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ListenerDateFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

	var dateText: TextView? = null
	var c: Context? = null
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
		var year = c.get(Calendar.YEAR)
		var month = c.get(Calendar.MONTH)
		var day = c.get(Calendar.DAY_OF_MONTH)
		val dateStr = CommonUtils.getUserDate()
		// Only a string of at least 10 characters with three dash-separated parts replaces today.
		// Its month is shifted to 0-based for DatePickerDialog.
		if (null != dateStr && dateStr.length >= 10) {
			val date = dateStr.split("-".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
			if (date.size >= 3) {
				year = Integer.parseInt(date[0])
				month = Integer.parseInt(date[1]) - 1
				day = Integer.parseInt(date[2])
			}
		}
		return DatePickerDialog(activity!!, this, year, month, day)
	}

	override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
		_year = year
		_month = monthOfYear + 1
		_day = dayOfMonth
		CommonUtils.putUserDate("$year-${if (_month < 10) "0$_month" else _month}-${if (_day < 10) "0$_day" else _day}")
		setDateText()
	}

	private fun setDateText() {
		val dateStr = CommonUtils.getUserDate()
		val template = resources.getString(R.string.app_date_result_tip_template)
		if (null != dateStr && dateStr.length >= 10) {
			val today = Date(System.currentTimeMillis())
			val formatter = SimpleDateFormat("yyyy-MM-dd")
			var dateValue = Date()
			// If parsing fails, dateValue stays at the current time.
			try {
				dateValue = formatter.parse(dateStr) // --- 日期型
			} catch (e: ParseException) {
				e.printStackTrace()
			}

			// A date earlier than the current instant, and not equal to it, gets dashes instead of
			// numbers.
			if (!dateValue.after(today) && dateValue != today) {
				dateText?.setText(String.format(template, "-", "-", "--"))
				return
			}

			val gap = CommonUtils.getGapCount(today, dateValue)

			// Example: a gap of 100 leaves 180, shown as 25 weeks and 5 days with 100 as the third
			// value. A gap of 280 or more falls through to dashes.
			if (gap < 280) {
				val returnGap = 280 - gap
				val weekGap = returnGap / 7
				val dayGap = returnGap % 7
				dateText?.setText(String.format(template, weekGap, dayGap, gap))
				return
			}

			dateText?.setText(String.format(template, "-", "-", "--"))
		}
	}
}
