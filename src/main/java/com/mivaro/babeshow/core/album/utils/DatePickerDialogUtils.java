/*
 * Shows a date picker preset from a "yyyy年MM月dd" string or from today, and reports the confirmed
 * date to the caller's Handler as a message with what 56. That message's Bundle holds "year",
 * "month" (1-based) and "day". The three static fields carry the preset from parsing into the
 * dialog constructor and are overwritten on every call. The selectable range depends on
 * isEditBaby, and cancelling only dismisses, so nothing is sent.
 */
package com.mivaro.babeshow.core.album.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.mivaro.babeshow.core.family.view.NewDatePickerDialog;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择 时间生成的dialog
 * 
 */

public class DatePickerDialogUtils {

	// 显示日期控制器的时间
	private static int mYear = 0;
	private static int mMonth = 0;
	private static int mDay = 0;

	/**
	 * 显示日期选择框，传进来的时间格式为 yyyy年MM月dd，为空或无法解析时使用当前时间
	 * 
	 * @param context
	 * @param mHandler
	 * @param isEditBaby
	 * @param alubmclickDate
	 */
	public static void show(final Context context,
			final Handler mHandler,
			boolean isEditBaby,
			String alubmclickDate) {

		// The parse-failure branch and the empty-string branch both fall back to the current date,
		// so the dialog always opens on a valid day.
		if (!TextUtils.isEmpty(alubmclickDate)) {
			try {

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd");
				Date date = simpleDateFormat.parse(alubmclickDate);
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				mYear = c.get(Calendar.YEAR);
				// Calendar.MONTH is 0-based: a string with month 03 gives Calendar.MONTH 2, stored
				// here as 3, and later passed to the dialog as 2 again.
				mMonth = c.get(Calendar.MONTH) + 1;
				mDay = c.get(Calendar.DAY_OF_MONTH);

			} catch (ParseException e) {
				e.printStackTrace();
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH) + 1;
				mDay = c.get(Calendar.DAY_OF_MONTH);
			}

		} else {
			// 获取当前时间
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH) + 1;
			mDay = c.get(Calendar.DAY_OF_MONTH);

		}

		DatePickerDialog.OnDateSetListener mListener = (new DatePickerDialog.OnDateSetListener() {
			// 显示年月日
			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				Calendar.getInstance().set(Calendar.YEAR, year);
				Calendar.getInstance().set(Calendar.MONTH, month);
				Calendar.getInstance().set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		});

		// DatePicker months are 0-based, hence mMonth - 1.
		final NewDatePickerDialog datePickerDialog = new NewDatePickerDialog(
				context,
				mListener,
				mYear,
				mMonth - 1,
				mDay);

		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Year, month and day are read straight from the picker when the button is
						// pressed.
						DatePicker datePicker = datePickerDialog
								.getDatePicker();
						int year = datePicker.getYear();
						int month = datePicker.getMonth();
						int day = datePicker.getDayOfMonth();
						Message msg = new Message();
						// The receiving Handler must check what 56 to pick out this result.
						msg.what = 56;
						Bundle bd = new Bundle();
						bd.putInt("year", year);
						// Converted back to a 1-based month so the Bundle uses the same month
						// numbering as the input string.
						bd.putInt("month", month + 1);
						bd.putInt("day", day);
						msg.setData(bd);
						mHandler.sendMessage(msg);
					}
				});
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 编辑宝宝时可选范围为二十年前到一年后，否则不能晚于今天
		Date lastMonth = null;
		Date tweetyearlater = null;
		if (isEditBaby) {
			Calendar ca = Calendar.getInstance();
			ca.setTime(new Date());
			// Starting from now, +1 year gives the upper bound and then -21 years gives now minus
			// twenty years as the lower bound; a start in year N yields max N+1 and min N-20.
			ca.add(Calendar.YEAR, 1);
			lastMonth = ca.getTime();
			ca.add(Calendar.YEAR, -21);
			tweetyearlater = ca.getTime();
			datePickerDialog.getDatePicker().setMaxDate(lastMonth.getTime());
			datePickerDialog.getDatePicker()
					.setMinDate(tweetyearlater.getTime());
		} else {
			// Only an upper bound is set here, so any past date stays selectable.
			datePickerDialog.getDatePicker().setMaxDate(
					System.currentTimeMillis()); // 不能超过用户当前所在系统的时间
		}
		LogBabyShow.d("系统当前时间：" + System.currentTimeMillis());
		if (datePickerDialog != null) {
			datePickerDialog.show();
		}

	}

}
