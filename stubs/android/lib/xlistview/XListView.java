// Stand-in for the xlistview library: a ListView with a pull-down header that calls onRefresh when pulled far enough, and an optional "load more" footer that calls onLoadMore.
package lib.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 拉出这个高度(dp)后松手即刷新 */
	private static final int REFRESH_HEIGHT_DP = 60;

	private IXListViewListener mListener;
	private final TextView mHeaderView;
	private final TextView mFooterView;
	private final int mRefreshHeight;
	private boolean mPullRefreshEnable = true;
	private boolean mRefreshing = false;
	private String mRefreshTime;
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(Color.GRAY);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setText("查看更多");
		int pad = mRefreshHeight / 4;
		mFooterView.setPadding(0, pad, 0, pad);
		mFooterView.setVisibility(GONE);
		// Clicking the footer here only calls onLoadMore and leaves its text unchanged; in the
		// library XListView, the footer first switches to its loading state.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/** 显示或隐藏底部的“查看更多” */
	public void setPullLoadEnable(boolean enable) {
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	/** 刷新结束，头部收起 */
	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	/** 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		String label = mRefreshing ? "正在加载..." : lp.height >= mRefreshHeight ? "松开刷新" : "下拉刷新";
		if (!TextUtils.isEmpty(mRefreshTime)) {
			label = label + "\n上次更新: " + mRefreshTime;
		}
		mHeaderView.setText(label);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = ev.getY() - mLastY;
			mLastY = ev.getY();
			int height = mHeaderView.getLayoutParams().height;
			// Only a pull down at the top is handled. The library XListView also calls onLoadMore
			// when the footer is pulled up far enough at the end of the list, which this stub
			// never does.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || delta > 0)) {
				setHeaderHeight((int) (height + delta / 1.8f));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && mHeaderView.getLayoutParams().height > 0) {
				if (mPullRefreshEnable && mHeaderView.getLayoutParams().height >= mRefreshHeight) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
