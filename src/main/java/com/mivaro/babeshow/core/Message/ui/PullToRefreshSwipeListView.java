/*
 * Puts a SwipeListView inside the pull-to-refresh base; the base calls createRefreshableView to
 * build the inner list.
 */
package com.mivaro.babeshow.core.Message.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mivaro.babeshow.core.home.ui.SwipeListView;

import lib.pullrefresh.PullToRefreshBase;

/**
 * 可下拉刷新、上拉加载的左滑删除列表：包着一个 SwipeListView（getRefreshableView 取得）。
 * 和下拉刷新库的列表一样，列表最前面有一个（不可点的）刷新头，所以第一条消息的位置是 1。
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
		SwipeListView list = new SwipeListView(context, attrs);
		// The blank header is not selectable and is added before any adapter is set, so every list
		// position shifts by one and click handlers must subtract it.
		list.addHeaderView(new View(context), null, false);
		return list;
	}
}
