package com.mivaro.babeshow.core.Message.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.mivaro.babeshow.core.home.ui.SwipeListView;

import lib.pullrefresh.PullToRefreshBase;

/**
 * 可下拉刷新、上拉加载的左滑删除列表：包着一个 SwipeListView（getRefreshableView 取得）。
 */
public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		return new SwipeListView(context, attrs);
	}
}
