/*
 * A GridView that puts each group of adapter items under its own full-width title. When the
 * adapter implements StickyGridHeadersSimpleAdapter, setAdapter wraps it in HeadersAdapter. That
 * wrapper builds a longer position space of title cells, filler cells and real items, and maps
 * positions both ways. onMeasure feeds the column count into the wrapper, because the number of
 * filler cells depends on it. performItemClick turns grid positions back into positions in the
 * wrapped adapter. HeaderCell and FillerView are the cell views that let a title span a row and
 * keep row heights matched.
 */
package com.mivaro.babeshow.core.album.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 分组带标题的网格。适配器实现 StickyGridHeadersSimpleAdapter（相邻项 getHeaderId 相同即同组，
 * 标题用该组第一项的位置取）。
 * 每组先占一整行放标题，再接该组各项，最后一行不满时用空格子补齐，下一组从新的一行开始。
 * 标题不吸顶（调用者都关掉了吸顶）。
 * OnItemClickListener 收到的位置是原适配器里的位置。
 */
public class StickyGridHeadersGridView extends GridView {

	/**
	 * Null when the current adapter is not wrapped; onMeasure and performItemClick check this
	 * before using it.
	 */
	private HeadersAdapter mHeadersAdapter;

	public StickyGridHeadersGridView(Context context) {
		super(context);
		init();
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 标题格只占第一列，标题本身横跨整行，要画到格子外面
		setClipChildren(false);
	}

	public void setAreHeadersSticky(boolean useStickyHeaders) {
		// 标题不吸顶，调用者都传 false
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old wrapper stops observing its delegate, so a replaced adapter no longer triggers
		// recomputes or holds on to this wrapper.
		if (mHeadersAdapter != null) {
			mHeadersAdapter.release();
			mHeadersAdapter = null;
		}
		// Other adapters, and null, go straight to GridView with no titles, and mHeadersAdapter
		// stays null.
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mHeadersAdapter = new HeadersAdapter(adapter);
			super.setAdapter(mHeadersAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeadersAdapter != null) {
			// The first measure runs with the wrapper's old column count, starting at 1. For
			// example, once an auto-fit grid settles on 3 columns, the groups are rebuilt with the
			// new filler counts and measured again. Without this, items would shift into the title
			// rows.
			int columns = getNumColumns();
			if (columns > 0 && columns != mHeadersAdapter.numColumns) {
				// 列数定了才知道每组要补几个空格子
				mHeadersAdapter.setNumColumns(columns);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mHeadersAdapter == null) {
			return super.performItemClick(view, position, id);
		}
		// Title and filler cells map to -1, so clicking them does nothing and returns false.
		int item = mHeadersAdapter.itemPosition(position);
		if (item < 0) {
			return false;
		}
		return super.performItemClick(view, item, id);
	}

	/**
	 * 标题格：只占一列，但按整个网格的宽度测量和绘制标题
	 */
	private final class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
			setClipChildren(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The cell is one column wide, but its title is measured at the grid's full inner
			// width. Before the grid has been laid out, its width is 0, so the cell width is used
			// instead.
			int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
			int gridWidth = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
					- StickyGridHeadersGridView.this.getPaddingRight();
			if (gridWidth <= 0) {
				gridWidth = cellWidth;
			}
			int height = 0;
			if (getChildCount() > 0) {
				View header = getChildAt(0);
				// The height is unspecified, so the title picks its own height, and that becomes
				// the cell's height and so the height of the title row.
				header.measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = header.getMeasuredHeight();
			}
			setMeasuredDimension(cellWidth, height);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (getChildCount() > 0) {
				View header = getChildAt(0);
				// The title is placed at the cell's left edge with its full-grid width, so it runs
				// to the right over the filler cells. setClipChildren(false) on both the cell and
				// the grid lets it draw there.
				header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			}
		}
	}

	/**
	 * 空格子：与同一行左边的格子一样高（GridView 用一行最后一格的底边定下一行的位置）
	 */
	private static final class FillerView extends View {
		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Fillers never start a row, so the previous child is the cell to the left in the same
			// row: the title cell in a title row, or an item in a group's last row.
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) getParent();
				int index = parent.indexOfChild(this);
				if (index > 0) {
					height = parent.getChildAt(index - 1).getMeasuredHeight();
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/**
	 * 把原适配器的项按组排进网格：每组 = 标题格 + (列数-1) 个空格子 + 该组各项 + 补齐末行的空格子
	 */
	private final class HeadersAdapter extends BaseAdapter {
		private static final int KIND_HEADER = 0;
		private static final int KIND_FILLER = 1;
		private static final int KIND_ITEM = 2;

		private final ListAdapter mDelegate;
		/**
		 * Starts at 1 until onMeasure passes the real column count.
		 */
		int numColumns = 1;
		/** 每组第一项在原适配器中的位置 */
		private int[] mFirstItem = new int[0];
		/** 每组的项数 */
		private int[] mItemCount = new int[0];
		/** 每组在本适配器中的起始位置（最后多一个，为总数） */
		private int[] mStart = new int[] { 0 };

		/**
		 * Group bounds are recomputed before the grid is notified, so the grid never reads counts
		 * from before the change.
		 */
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				computeSections();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				computeSections();
				notifyDataSetInvalidated();
			}
		};

		HeadersAdapter(ListAdapter delegate) {
			mDelegate = delegate;
			mDelegate.registerDataSetObserver(mObserver);
			computeSections();
		}

		/**
		 * Must be called before this wrapper is dropped. Otherwise the delegate keeps a reference
		 * to the observer and keeps recomputing for a grid that no longer uses it.
		 */
		void release() {
			mDelegate.unregisterDataSetObserver(mObserver);
		}

		void setNumColumns(int columns) {
			numColumns = columns;
			computeSections();
			notifyDataSetChanged();
		}

		private void computeSections() {
			// The cast holds because setAdapter creates this wrapper only for adapters of this
			// type.
			StickyGridHeadersSimpleAdapter simple = (StickyGridHeadersSimpleAdapter) mDelegate;
			int count = simple.getCount();
			int[] first = new int[count];
			int[] sizes = new int[count];
			int sections = 0;
			long lastId = 0;
			for (int i = 0; i < count; i++) {
				long id = simple.getHeaderId(i);
				// The sections == 0 test makes the first item start a group even if its header id
				// equals the initial lastId of 0. Only adjacent ids are compared, so the same id
				// appearing again later starts a new group.
				if (sections == 0 || id != lastId) {
					first[sections] = i;
					sections++;
					lastId = id;
				}
				sizes[sections - 1]++;
			}
			mFirstItem = new int[sections];
			mItemCount = new int[sections];
			System.arraycopy(first, 0, mFirstItem, 0, sections);
			System.arraycopy(sizes, 0, mItemCount, 0, sections);
			mStart = new int[sections + 1];
			for (int i = 0; i < sections; i++) {
				// Worked example with 3 columns and header ids A, A, A, A, B. The groups start at
				// [0, 4] with sizes [4, 1]. Group A takes 3 title-row cells, 4 items and 2
				// fillers, which is 9. Group B takes 3 + 1 + 2 = 6. So mStart is [0, 9, 15], and
				// getCount is 15.
				int rest = mItemCount[i] % numColumns;
				int padding = rest == 0 ? 0 : numColumns - rest;
				mStart[i + 1] = mStart[i] + numColumns + mItemCount[i] + padding;
			}
		}

		View getHeaderView(int section, View convertView, ViewGroup parent) {
			return ((StickyGridHeadersSimpleAdapter) mDelegate).getHeaderView(mFirstItem[section], convertView, parent);
		}

		/** 位置所在的组，越界为 -1 */
		int sectionOf(int position) {
			// With no groups, mStart is {0}, so every position is out of range and returns -1
			// before the search.
			if (position < 0 || position >= mStart[mStart.length - 1]) {
				return -1;
			}
			int lo = 0;
			int hi = mStart.length - 2;
			while (lo < hi) {
				// Finds the last group whose start is at or before the position. Rounding mid up
				// keeps lo = mid from looping forever. For example, with mStart [0, 9, 15],
				// position 10 gives group 1.
				int mid = (lo + hi + 1) >>> 1;
				if (mStart[mid] <= position) {
					lo = mid;
				} else {
					hi = mid - 1;
				}
			}
			return lo;
		}

		private int kindOf(int position) {
			int section = sectionOf(position);
			// Offset 0 is the title cell. Offsets 1 to numColumns-1 are the fillers in the title
			// row, and offsets past the group's items are the fillers at the end. Example:
			// position 7 in group A above is offset 7, and 7 - 3 = 4 is not less than 4, so it is
			// a filler.
			int offset = position - mStart[section];
			if (offset == 0) {
				return KIND_HEADER;
			}
			if (offset < numColumns || offset - numColumns >= mItemCount[section]) {
				return KIND_FILLER;
			}
			return KIND_ITEM;
		}

		/** 对应原适配器的位置；标题格和空格子为 -1 */
		int itemPosition(int position) {
			int section = sectionOf(position);
			if (section < 0) {
				return -1;
			}
			// Example from above: position 12 is in group 1, and 12 - 9 - 3 = 0 gives delegate
			// position 4. Position 10 gives -2, so it is a filler.
			int offset = position - mStart[section] - numColumns;
			if (offset < 0 || offset >= mItemCount[section]) {
				return -1;
			}
			return mFirstItem[section] + offset;
		}

		@Override
		public int getCount() {
			return mStart[mStart.length - 1];
		}

		@Override
		public Object getItem(int position) {
			int item = itemPosition(position);
			return item < 0 ? null : mDelegate.getItem(item);
		}

		@Override
		public long getItemId(int position) {
			int item = itemPosition(position);
			return item < 0 ? -1 : mDelegate.getItemId(item);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Titles and fillers are never enabled, so this must be false; isEnabled then decides
			// each position.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int item = itemPosition(position);
			return item >= 0 && mDelegate.isEnabled(item);
		}

		@Override
		public int getViewTypeCount() {
			// Two extra view types are added after the delegate's own types, so the grid only ever
			// recycles title cells as title cells and fillers as fillers.
			return mDelegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			switch (kindOf(position)) {
			case KIND_HEADER:
				return mDelegate.getViewTypeCount();
			case KIND_FILLER:
				return mDelegate.getViewTypeCount() + 1;
			default:
				return mDelegate.getItemViewType(itemPosition(position));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (kindOf(position)) {
			case KIND_HEADER: {
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
						: new HeaderCell(parent.getContext());
				// The title the cell already holds is offered to the delegate as its convertView,
				// so the delegate can reuse it.
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View header = getHeaderView(sectionOf(position), old, parent);
				if (header != old) {
					cell.removeAllViews();
					// A view can have only one parent, and adding a view that already has one
					// throws an exception, so it is detached first.
					if (header.getParent() instanceof ViewGroup) {
						((ViewGroup) header.getParent()).removeView(header);
					}
					cell.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
				}
				// Makes a recycled cell measure again against the grid's current width and its new
				// title.
				cell.forceLayout();
				return cell;
			}
			case KIND_FILLER: {
				View filler = convertView instanceof FillerView ? convertView : new FillerView(parent.getContext());
				// 重新按左边格子的高度测量
				filler.forceLayout();
				return filler;
			}
			default:
				// Item cells are handed straight to the delegate with its own position and
				// convertView.
				return mDelegate.getView(itemPosition(position), convertView, parent);
			}
		}
	}
}
