/*
 * A DatePickerDialog styled with R.style.DatePickerDialog. Its positive button reads "确定", its
 * negative button gets an empty label, and its title is replaced by the datepicker_view layout.
 */
package com.zalberex.hibaby.autoLogin;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.zalberex.hibaby.R;

public class CustomDatePickerDialog extends DatePickerDialog {


    public CustomDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth) {
        super(context, R.style.DatePickerDialog, callBack, year, monthOfYear, dayOfMonth);

        setButton(BUTTON_POSITIVE, "确定", this);
        // The label is empty, and the dialog itself remains the click listener for both buttons.
        setButton(BUTTON_NEGATIVE, "", this);

        /** 加载自定义标题*/
        setCustomTitle(LayoutInflater.from(getContext()).inflate(R.layout.datepicker_view, null));
    }
}
