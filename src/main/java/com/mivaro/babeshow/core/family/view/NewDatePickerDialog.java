/*
 * A DatePickerDialog whose title shows the selected date, set once in the constructor and again
 * from onDateChanged on every change of the picker.
 */
package com.mivaro.babeshow.core.family.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择对话框：标题显示当前选中的日期（yyyy年M月d日），滚动时随之更新。
 * 监听可以为 null，调用方通常用自己的按钮读 getDatePicker()。
 */
public class NewDatePickerDialog extends DatePickerDialog {

	public NewDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		updateTitle(year, month, day);
	}

	private void updateTitle(int year, int month, int day) {
		// month is zero-based, so month 0 is shown as 1月.
		setTitle(year + "年" + (month + 1) + "月" + day + "日");
	}
}
