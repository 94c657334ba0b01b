/*
 * A TextWatcher that cuts the text back to maxLen chars after each change and shows the limit in a
 * toast. It must be added to the same EditText that was passed to the constructor, because it
 * moves that view's cursor.
 */
package com.mivaro.babeshow.core.family.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 限制输入框的最大字数：超出部分被截掉，并提示最多能输入几个字。
 */
public class EditTextMaxLengthWatcher implements TextWatcher {

	private final Context mContext;
	private final int maxLen;
	private final EditText editText;

	public EditTextMaxLengthWatcher(Context context, int maxLen, EditText editText) {
		this.mContext = context;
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
			// Deleting runs this method again, which then finds the length equal to maxLen and
			// stops; the cursor is then moved to the end.
			s.delete(maxLen, s.length());
			Selection.setSelection(editText.getText(), editText.getText().length());
			Toast.makeText(mContext, "最多只能输入" + maxLen + "个字", Toast.LENGTH_SHORT).show();
		}
	}
}
