package com.mivaro.babeshow.core.talk;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框的最大字数：超出部分被截掉，光标停在末尾。
 */
public class MaxLengthWatcher implements TextWatcher {

	private final int maxLen;
	private final EditText editText;

	public MaxLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLen) {
			// 截断会再次触发本回调，此时长度已不超限
			s.delete(maxLen, s.length());
			Selection.setSelection(editText.getText(), editText.getText().length());
		}
	}
}
