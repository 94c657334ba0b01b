/*
 * Full-screen themed dialog built from dialog_layout and configured by chained with... and set...
 * calls, each of which returns the dialog. getInstance keeps one static instance and builds a new
 * one only when the passed context differs from the last, so callers reuse it and reconfigure it
 * each time. On show, the parent panel is made visible and an entry effect animates the main
 * layout: Slidetop unless withEffect chose another. Tapping that layout dismisses the dialog while
 * isCancelable is true, and dismiss hides both buttons again.
 */
package com.mivaro.babeshow.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.babeshow.R;

import lib.niftymodaldialogeffects.ColorUtils;
import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.effects.BaseEffects;

public class VersionUpdateDialog extends Dialog implements
		DialogInterface {

	private Button mButton1;
	private Button mButton2;
	private TextView mMessage;
	private TextView title;
	private ImageView mIcon;
	private RelativeLayout mRelativeLayoutView;
	private LinearLayout mLinearLayoutView;
	private LinearLayout mLinearLayoutTopView;
	private View mDialogView;
	private CheckBox checkbox;
	/**
	 * Gates dismissal by a tap on the main layout. Both isCancelable and
	 * isCancelableOnTouchOutside overwrite it, so the last of those calls decides.
	 */
	private boolean isCancelable;
	private static int mOrientation = 1;

	private final String defTextColor = "#FFFFFFFF";
	private final String defDividerColor = "#11000000";
	private final String defMsgColor = "#FFFFFFFF";
	private final String defDialogColor = "#FFE74C3C";
	/**
	 * Context of the last getInstance call, compared to decide whether the cached instance can be
	 * reused.
	 */
	private static Context tmpContext;

	private Effectstype type = null;
	private static VersionUpdateDialog instance = null;
	/**
	 * Length of the entry animation; -1 keeps the animator's own duration.
	 */
	private int mDuration = -1;

	public VersionUpdateDialog(Context context, int theme) {
		super(context, theme);
		isCancelable = true;
		init(context);
	}

	public VersionUpdateDialog(Context context) {
		super(context);
		isCancelable = true;
		init(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stretches the window to fill its parent in both directions once the base dialog is
		// created.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}
	/** 
	 * 获取对话框实例，context变化时重新创建
	 * 
	 * @param context 
	 * @return VersionUpdateDialog 
	 */
	public static VersionUpdateDialog getInstance(Context context) {
		// tmpContext is only dereferenced when instance is non-null, and both are set together, so
		// the first call never reaches a null context. The check repeats inside the lock so two
		// threads do not both create a dialog.
		if (instance == null || !tmpContext.equals(context)) {
			synchronized (VersionUpdateDialog.class) {
				if (instance == null || !tmpContext.equals(context)) {
					instance = new VersionUpdateDialog(context,R.style.dialog_untran);
				}
			}
		} 
		tmpContext = context;
		return instance;
	}

	private void init(Context context) {
		// Views are looked up once here and kept in fields that every builder method writes to;
		// the same view becomes the content, so those fields point at what is shown.
		mDialogView = View.inflate(context, R.layout.dialog_layout, null);
		mLinearLayoutView = (LinearLayout) mDialogView
				.findViewById(R.id.parentPanel);
		mRelativeLayoutView = (RelativeLayout) mDialogView
				.findViewById(R.id.main);
		title = (TextView) mDialogView.findViewById(R.id.title);
		mMessage = (TextView) mDialogView.findViewById(R.id.message);
		mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
		mButton1 = (Button) mDialogView.findViewById(R.id.button1);
		mButton2 = (Button) mDialogView.findViewById(R.id.button2);
		checkbox = (CheckBox) mDialogView.findViewById(R.id.checkbox);
		setContentView(mDialogView);

		// 显示监听
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Runs on every show, so the effect replays each time the reused instance appears.
				mLinearLayoutView.setVisibility(View.VISIBLE);

				// 默认弹出动画
				if (type == null) {
					type = Effectstype.Slidetop;
				}
				start(type);
			}
		});
		// 点击事件
		mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isCancelable) {
					dismiss();
				}
			}
		});
	}

	/**
	 * Restores the message color and panel background from the parsed default strings.
	 * withDialogColor only tints the existing background through a color filter, whereas this
	 * replaces the background color itself.
	 */
	public void toDefault() {
		mMessage.setTextColor(Color.parseColor(defMsgColor));
		mLinearLayoutView.setBackgroundColor(Color.parseColor(defDialogColor));
	}

	public VersionUpdateDialog withMessage(int textResId) {
		mMessage.setText(textResId);
		return this;
	}

	public VersionUpdateDialog withMessage(CharSequence msg) {
		mMessage.setText(msg);
		return this;
	}

	public VersionUpdateDialog withMessageColor(String colorString) {
		mMessage.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public VersionUpdateDialog withMessageColor(int color) {
		mMessage.setTextColor(color);
		return this;
	}

	public VersionUpdateDialog withDialogColor(String colorString) {
		mLinearLayoutView.getBackground().setColorFilter(
				ColorUtils.getColorFilter(Color.parseColor(colorString)));
		return this;
	}

	public VersionUpdateDialog withDialogColor(int color) {
		mLinearLayoutView.getBackground().setColorFilter(
				ColorUtils.getColorFilter(color));
		return this;
	}

	public VersionUpdateDialog withIcon(int drawableResId) {
		mIcon.setImageResource(drawableResId);
		return this;
	}

	public VersionUpdateDialog withIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	/**
	 * Only the magnitude is used when the effect starts, so -300 and 300 both give 300.
	 */
	public VersionUpdateDialog withDuration(int duration) {
		this.mDuration = duration;
		return this;
	}

	public VersionUpdateDialog withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	public VersionUpdateDialog withButtonDrawable(int resid) {
		mButton1.setBackgroundResource(resid);
		mButton2.setBackgroundResource(resid);
		return this;
	}

	public VersionUpdateDialog withButton1Text(CharSequence text) {
		// Making the button visible here undoes the hiding done in dismiss.
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(text);
		return this;
	}

	public VersionUpdateDialog withButton2Text(CharSequence text) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		return this;
	}
	
	public VersionUpdateDialog withTitle(CharSequence text) {
		title.setVisibility(View.VISIBLE);
		title.setText(text);
		return this;
	}
	
	public VersionUpdateDialog withCheckBox(CharSequence text) {
		checkbox.setVisibility(View.VISIBLE);
		checkbox.setText(text);
		return this;
	}
	
	public VersionUpdateDialog setCheckBoxCheckchange(CompoundButton.OnCheckedChangeListener click) {
        
		checkbox.setOnCheckedChangeListener(click);
		return this;
	}
	
	
	public VersionUpdateDialog setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		
		return this;
	}

	public VersionUpdateDialog setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	public VersionUpdateDialog setOnCancelclick(DialogInterface.OnCancelListener click) {
		this.setOnCancelListener(click);
		return this;
	}

	/**
	 * Sets both the tap-on-main-layout rule and the framework's outside-touch cancel.
	 */
	public VersionUpdateDialog isCancelableOnTouchOutside(boolean cancelable) {
		this.isCancelable = cancelable;
		this.setCanceledOnTouchOutside(cancelable);
		return this;
	}

	/**
	 * Also controls back-key cancel through setCancelable, besides the main-layout tap.
	 */
	public VersionUpdateDialog isCancelable(boolean cancelable) {
		this.isCancelable = cancelable;
		this.setCancelable(cancelable);
		return this;
	}

	private void toggleView(View view, Object obj) {
		if (obj == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * The animator runs on the main layout rather than the whole window.
	 */
	private void start(Effectstype type) {
		BaseEffects animator = type.getAnimator();
		if (mDuration != -1) {
			animator.setDuration(Math.abs(mDuration));
		}
		animator.start(mRelativeLayoutView);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Hiding both buttons after the base dismiss means the reused instance shows no buttons
		// next time unless withButton1Text or withButton2Text is called again.
		mButton1.setVisibility(View.GONE);
		mButton2.setVisibility(View.GONE);
	}
}
