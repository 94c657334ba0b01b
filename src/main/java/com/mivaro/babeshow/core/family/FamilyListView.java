/*
 * A ListView that measures the full height of every row instead of a scrollable window, so a
 * scrolling page can hold it.
 */
package com.mivaro.babeshow.core.family;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 家庭成员列表：放在滚动页面里，按全部行的高度测量，不自己滚动。
 */
public class FamilyListView extends ListView {

	public FamilyListView(Context context) {
		super(context);
	}

	public FamilyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FamilyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by two keeps the size within the MeasureSpec size bits, and AT_MOST lets the
		// list report its whole content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
