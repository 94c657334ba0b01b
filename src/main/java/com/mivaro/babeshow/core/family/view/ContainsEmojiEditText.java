/*
 * An EditText that strips emoji from typed or pasted text by adding its own InputFilter after any
 * filters the layout already set. The filter walks the incoming text by code point, copies only
 * non-emoji code points, and shows a toast whenever it removes something.
 */
package com.mivaro.babeshow.core.family.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 不能输入表情的输入框：输入或粘贴的表情符号被滤掉，并提示一次。布局里给的其他过滤器（如最大长度）照旧生效。
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		super(context);
		initFilter();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFilter();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFilter();
	}

	private void initFilter() {
		// Appending instead of replacing keeps layout filters such as maxLength, which run before
		// this one.
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new EmojiFilter();
		setFilters(filters);
	}

	/**
	 * 表情：补充平面字符（代理对）、杂项符号与装饰符号区、变体选择符和零宽连接符。
	 */
	static boolean isEmoji(int codePoint) {
		// Any code point above 0xFFFF counts, so every supplementary-plane character is removed,
		// not only emoji.
		return codePoint > 0xFFFF
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
				|| codePoint == 0x200D || codePoint == 0x20E3;
	}

	private final class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// kept stays null until the first emoji is seen; then the text before it is copied and
			// later non-emoji code points are appended, e.g. a, an emoji, then b gives ab.
			StringBuilder kept = null;
			int i = start;
			while (i < end) {
				int cp = Character.codePointAt(source, i);
				int n = Character.charCount(cp);
				if (isEmoji(cp)) {
					if (kept == null) {
						kept = new StringBuilder(source.subSequence(start, i));
					}
				} else if (kept != null) {
					kept.append(source, i, i + n);
				}
				i += n;
			}
			if (kept == null) {
				// 没有表情，原样接受
				return null;
			}
			Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
			return kept;
		}
	}
}
