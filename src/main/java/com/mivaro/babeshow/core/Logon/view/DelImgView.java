/*
 * The button's visibility follows only the bound EditText's focus and text. Until setOperEditText
 * is called, it shows however the layout declares it and a click does nothing.
 */
package com.mivaro.babeshow.core.Logon.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框的清空按钮：输入框有焦点且有内容时显示，点击清空输入框。
 */
public class DelImgView extends ImageView {

	private EditText mOperEditText;

	public DelImgView(Context context) {
		super(context);
	}

	public DelImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DelImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 绑定要操作的输入框
	 */
	public void setOperEditText(EditText editText) {
		mOperEditText = editText;
		// Each call adds another watcher, so binding twice updates visibility twice per change.
		mOperEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateVisibility();
			}
		});
		// This replaces any focus listener the EditText already had.
		mOperEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateVisibility();
			}
		});
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged, which hides the button; requestFocus then keeps
				// the cursor in the field.
				mOperEditText.setText("");
				mOperEditText.requestFocus();
			}
		});
		// Sets the starting state: a focused field holding "ab" shows the button, while an
		// unfocused or empty field hides it with GONE, so it takes no space.
		updateVisibility();
	}

	private void updateVisibility() {
		boolean show = mOperEditText.hasFocus() && mOperEditText.getText().length() > 0;
		setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
