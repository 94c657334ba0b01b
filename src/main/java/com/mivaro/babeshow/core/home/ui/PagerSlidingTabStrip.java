/*
 * A horizontally scrolling row of text tabs tied to a ViewPager. setViewPager must be called after
 * the pager has its adapter; it installs the page listener and builds one TextView per page. The
 * listener keeps currentPosition and currentPositionOffset up to date and scrolls the strip, and
 * onDraw reads both fields to place the indicator. Setters that change tab layout rebuild the
 * tabs, text setters restyle them, and colour or height setters only redraw.
 */
package com.mivaro.babeshow.core.home.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（文字取自 PagerAdapter.getPageTitle），点标签翻到该页；
 * 当前页下方画指示条，整栏底部画一条分隔线，翻页时指示条跟着滑动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The scroll view's only child; tab i is always child i, which onDraw and scrollToChild rely
	 * on.
	 */
	private final LinearLayout tabsContainer;
	private final Paint rectPaint = new Paint();
	private ViewPager pager;

	private int tabCount;
	/**
	 * The page on the left of the current swipe, and the fraction from 0 to 1 moved toward the
	 * next page; onDraw reads both.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;

	private int tabHeight = LinearLayout.LayoutParams.MATCH_PARENT;
	private boolean shouldExpand = false;
	private Typeface tabTypeface = null;
	private int tabTypefaceStyle = Typeface.NORMAL;
	private int tabTextColor = Color.BLACK;
	private int tabTextSize;
	private int indicatorColor = Color.RED;
	private int indicatorHeight;
	private int underlineColor = Color.LTGRAY;
	private int underlineHeight;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches the tab row to the strip's width when the tabs are narrower;
		// setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw, where the
		// indicator is drawn.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		float density = getResources().getDisplayMetrics().density;
		// The underline defaults to at least 1 px: at density 1.5, half is 0.75, which is cast to
		// 0 and raised to 1.
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		indicatorHeight = (int) (3 * density);
		underlineHeight = Math.max(1, (int) (density / 2));
		tabPadding = (int) (16 * density);
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// The pager holds a single listener set this way, so a later setOnPageChangeListener call
		// on it would stop the strip following swipes.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/**
	 * 按 ViewPager 适配器的页数和标题重建标签
	 */
	public void notifyDataSetChanged() {
		// Call again after the adapter's pages or titles change; the tabs are rebuilt from scratch
		// and the selection follows the pager.
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// Weight 1 at zero width splits the row equally, e.g. four tabs on a 1080 px strip get 270
		// px each.
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, tabHeight, 1.0f)
				: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tabHeight);
		tabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setTypeface(tabTypeface, tabTypefaceStyle);
				tab.setTextColor(tabTextColor);
				tab.setSelected(i == currentPosition);
			}
		}
	}

	private void rebuildTabs() {
		// Setters may run before setViewPager; nothing is built then, and the stored value is used
		// when the tabs are first built.
		if (pager != null && pager.getAdapter() != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();
		// 当前标签下的指示条，翻页过程中在两标签之间插值
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab != null) {
			float lineLeft = currentTab.getLeft();
			float lineRight = currentTab.getRight();
			// Linear interpolation toward the next tab, e.g. offset 0.25 from a tab spanning 0–200
			// toward one spanning 200–500 gives 50 to 275.
			if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
				View nextTab = tabsContainer.getChildAt(currentPosition + 1);
				lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
				lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
			}
			rectPaint.setColor(indicatorColor);
			canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		}
		rectPaint.setColor(underlineColor);
		// Drawn after the indicator, over its lowest pixels, across the full width of the tab row.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			scrollTo(tab.getLeft() + offset, 0);
		}
	}

	private final class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the left page of the swipe, so swiping back from page 3 reports position
			// 2 with the offset falling toward 0.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The strip scrolls by the same fraction of the tab's width, e.g. offset 0.5 on a
				// 300 px tab adds 150 px.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
		}
	}

	/**
	 * Height is part of each tab's layout params, so the tabs are rebuilt here.
	 */
	public void setTabHeight(int tabHeightPx) {
		this.tabHeight = tabHeightPx;
		rebuildTabs();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		rebuildTabs();
	}

	public void setTypeface(Typeface typeface, int style) {
		this.tabTypeface = typeface;
		this.tabTypefaceStyle = style;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	/**
	 * @param textSizePx 文字大小（像素）
	 */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setIndicatorColorResource(int resId) {
		this.indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}
}
