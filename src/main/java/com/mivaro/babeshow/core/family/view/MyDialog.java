/*
 * A dialog that shows one drawable resource and closes on a tap on the image or outside it. The
 * image view is built in onCreate, so it is only made when the dialog is first created.
 */
package com.mivaro.babeshow.core.family.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 提示图对话框：整窗显示一张提示图片，点一下就关闭。大小由调用方 getWindow().setLayout 决定。
 */
public class MyDialog extends Dialog {

	private final int mDrawableRes;

	public MyDialog(Context context, int theme, int drawableRes) {
		super(context, theme);
		this.mDrawableRes = drawableRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(getContext());
		image.setImageResource(mDrawableRes);
		// FIT_CENTER keeps the picture's aspect ratio inside whatever window size the caller sets.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(image);
		setCanceledOnTouchOutside(true);
	}
}
