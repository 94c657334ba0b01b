// Stand-in for the xlistview library: an ExpandableListView that pins the header of the first visible group on top and shows a load-more footer.
package lib.xlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PinnedHeaderExpandableListView extends ExpandableListView {

	/** 提供并更新钉在顶部的分组头 */
	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	/** 加载更多 */
	public interface IXListViewListener {
		void onLoadMore();
	}

	private OnHeaderUpdateListener mHeaderUpdateListener;
	private View mHeaderView;
	private final TextView mFooterText;

	public PinnedHeaderExpandableListView(Context context) {
		this(context, null);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 列表项里 GONE 的视图仍占位置，故把文字放进一个外层里再隐藏
		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setTextColor(Color.GRAY);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mFooterText.setPadding(0, pad, 0, pad);
		mFooterText.setVisibility(GONE);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	/** null 时不再显示分组头 */
	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		mHeaderView = listener == null ? null : listener.getPinnedHeader();
		invalidate();
	}

	/** 底部显示“正在加载...” */
	public void startLoadMore() {
		mFooterText.setText("正在加载...");
		mFooterText.setVisibility(VISIBLE);
	}

	/** 加载结束，底部收起 */
	public void stopLoadMore() {
		mFooterText.setVisibility(GONE);
	}

	/** 底部显示“没有更多了” */
	public void haveNoMore() {
		mFooterText.setText("没有更多了");
		mFooterText.setVisibility(VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView == null || mHeaderUpdateListener == null || getChildCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL ? -1 : getPackedPositionGroup(packed);
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
		if (group < 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		// 下一组的头顶上来时，把钉住的头往上推
		int offset = 0;
		long nextPacked = getExpandableListPosition(getFirstVisiblePosition() + 1);
		if (getChildCount() > 1 && getPackedPositionType(nextPacked) == PACKED_POSITION_TYPE_GROUP) {
			int nextTop = getChildAt(1).getTop();
			if (nextTop < mHeaderView.getMeasuredHeight()) {
				offset = nextTop - mHeaderView.getMeasuredHeight();
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mHeaderView.draw(canvas);
		canvas.restore();
	}
}
