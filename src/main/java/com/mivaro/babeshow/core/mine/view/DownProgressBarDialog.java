/*
 * Progress dialog fixed to a horizontal, determinate bar that a touch outside cannot dismiss;
 * callers set the maximum and the progress.
 */
package com.mivaro.babeshow.core.mine.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框：横向进度条，显示百分比和已下载/总量（setMax 给总量，setProgress 给已下载量）。
 */
public class DownProgressBarDialog extends ProgressDialog {

	public DownProgressBarDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setIndeterminate(false);
		setCanceledOnTouchOutside(false);
	}
}
