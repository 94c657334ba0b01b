/*
 * Turns a TextView into the agreement line: the plain agree text followed by the user-rule clause
 * as a green clickable span. Tapping the clause checks the given checkbox and opens
 * RuleWebActivity with the clause as title and the bundled HTML page as URL. All of this is set up
 * in the constructor.
 */
package com.mivaro.babeshow.core.Logon.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaro.babeshow.R;

/**
 * 注册用户阅读条款跳转类
 */
public class RegisterRule {
	private static final String REGISTER_USERRULE_URL = "file:///android_asset/register_user_rule.html";
	private Context mContext;
	private TextView mTvLink;
	private CheckBox mCheckbox;

	public RegisterRule(Context mContext, TextView tv, CheckBox checkbox) {
		super();
		this.mContext = mContext;
		this.mTvLink = tv;
		this.mCheckbox = checkbox;
		setLinkRule(mTvLink);
	}

	private void setLinkRule(TextView mTvLink) {

		String struser = mContext.getResources().getString(
				R.string.register_user_rule);
		SpannableString spStruser = new SpannableString(struser);
		ClickableSpan clickSpanuser = new MyClickableSpan(struser);
		// The span covers the whole clause string; LinkMovementMethod below is what routes taps on
		// it to onClick.
		spStruser.setSpan(clickSpanuser, 0, struser.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mTvLink.setText(mContext.getString(R.string.register_rule_agree));
		mTvLink.append(spStruser);
		mTvLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void showDialog(String text, String url) {
		Intent intent = new Intent(mContext, RuleWebActivity.class);
		intent.putExtra("title", text);
		intent.putExtra("url", url);
		mContext.startActivity(intent);
	}

	private class MyClickableSpan extends ClickableSpan {
		String text;

		public MyClickableSpan(String text) {
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(R.color.green_text_nomal));
		}

		@Override
		public void onClick(View widget) {

			mCheckbox.setChecked(true);
			widget.invalidate();

			// The span text was built from this same resource string, so the check matches its own
			// text.
			if (text.contains(mContext.getResources().getString(
					R.string.register_user_rule))) {
				showDialog(text, REGISTER_USERRULE_URL);
			}
		}

	}
}
