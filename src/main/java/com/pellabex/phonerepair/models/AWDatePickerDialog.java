/*
 * Platform date picker opened from an activity; monthOfYear is zero-based, as DatePickerDialog
 * expects, so January is 0.
 */
package com.pellabex.phonerepair.models;

import android.app.Activity;
import android.app.DatePickerDialog;

/**
 * Date picker dialog of the app's screens.
 */
public class AWDatePickerDialog extends DatePickerDialog {

	public AWDatePickerDialog(Activity activity, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(activity, callBack, year, monthOfYear, dayOfMonth);
	}
}
