package com.mivaro.babeshow.core.talk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 选择圈子弹窗里的列表：随内容变高，但最高不超过屏幕高度的一半，超出部分在列表内滚动。
 */
public class MaxLengthListview extends ListView {

	public MaxLengthListview(Context context) {
		super(context);
	}

	public MaxLengthListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxLengthListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
			size = maxHeight;
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
	}
}
