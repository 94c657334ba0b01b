// Stand-in for the nifty modal dialog library: a full-screen dialog with a centred message panel and up to two buttons, built in code, whose panel enters with an effect.
package lib.niftymodaldialogeffects;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.niftymodaldialogeffects.effects.BaseEffects;

public class NiftyDialogBuilder extends Dialog {

	/** 最近一次 getInstance 的 context；context 变化时重建对话框 */
	private static Context tmpContext;
	private static NiftyDialogBuilder instance;

	private final LinearLayout mPanel;
	private final TextView mMessage;
	private final Button mButton1;
	private final Button mButton2;
	private Effectstype mType;
	private int mDuration = -1;
	private boolean mCancelable = true;

	public NiftyDialogBuilder(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		mMessage = new TextView(context);
		mMessage.setTextColor(Color.WHITE);
		mMessage.setTextSize(16);
		mMessage.setPadding(pad, pad, pad, pad);

		mButton1 = new Button(context);
		mButton2 = new Button(context);
		mButton1.setVisibility(View.GONE);
		mButton2.setVisibility(View.GONE);
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(mButton1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(mButton2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		mPanel = new LinearLayout(context);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		mPanel.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#FFE74C3C"));
		background.setCornerRadius(4 * density);
		mPanel.setBackground(background);
		mPanel.addView(mMessage);
		mPanel.addView(buttons);
		// 吃掉面板上的点击，不让它落到外层
		mPanel.setClickable(true);

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.parseColor("#90000000"));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (300 * density),
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		root.addView(mPanel, lp);
		// 点击面板外即关闭
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelable) {
					cancel();
				}
			}
		});
		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				BaseEffects animator = (mType == null ? Effectstype.Slidetop : mType).getAnimator();
				if (mDuration != -1) {
					animator.setDuration(Math.abs(mDuration));
				}
				animator.start(mPanel);
			}
		});
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		if (instance == null || !context.equals(tmpContext)) {
			instance = new NiftyDialogBuilder(context);
		}
		tmpContext = context;
		return instance;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mMessage.setText(msg);
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		mType = type;
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		mDuration = duration;
		return this;
	}

	/** 设了文字的按钮才显示；dismiss 后再次隐藏 */
	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(text);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		mCancelable = flag;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mButton1.setVisibility(View.GONE);
		mButton2.setVisibility(View.GONE);
	}
}
