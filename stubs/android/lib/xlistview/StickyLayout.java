// Stand-in for the xlistview library: a vertical layout whose header (the banner) collapses as the content is dragged up and expands as it is dragged down at the list's top; a pull further down sets the list refreshing.
package lib.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import lib.pullrefresh.PullToRefreshBase;

public class StickyLayout extends LinearLayout {

	/** 返回 true 表示内容已在顶部，下拉由本布局接管 */
	public interface OnGiveUpTouchEventListener {
		boolean giveUpTouchEvent(MotionEvent event);
	}

	/** 头部展开后再下拉这么多(dp)松手即刷新 */
	private static final int REFRESH_PULL_DP = 60;

	private OnGiveUpTouchEventListener mGiveUpTouchEventListener;
	private PullToRefreshBase<?> mPullToRefresh;
	private View mHeader;
	private View mProgressBar;
	private View mTextLayout;
	private View mMessageNum;
	private Context mContext;

	/** 头部展开时的高度 */
	private int mHeaderHeight = -1;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	private boolean mShowingProgress;

	public StickyLayout(Context context) {
		this(context, null);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mContext = context;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
		mGiveUpTouchEventListener = listener;
	}

	/** 下拉过头时设为刷新的列表 */
	public void setPullToRefresh(PullToRefreshBase<?> pullToRefresh) {
		mPullToRefresh = pullToRefresh;
	}

	/** 可收起的头部 */
	public void setlinearLayout(View header) {
		mHeader = header;
	}

	/** 下拉够刷新距离时显示 */
	public void setProgressBar(View progressBar) {
		mProgressBar = progressBar;
	}

	/** 头部上的文字，随头部收起变淡 */
	public void setTextLayout(View textLayout) {
		mTextLayout = textLayout;
	}

	/** 头部上的消息数，随头部收起变淡 */
	public void setMessageNum(View messageNum) {
		mMessageNum = messageNum;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	private int headerHeight() {
		return mHeader.getLayoutParams().height >= 0 ? mHeader.getLayoutParams().height : mHeader.getHeight();
	}

	private int refreshPull() {
		return (int) (REFRESH_PULL_DP * mContext.getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mHeader == null) {
			return false;
		}
		if (mHeaderHeight < 0 && mHeader.getHeight() > 0) {
			mHeaderHeight = mHeader.getHeight();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mHeaderHeight > 0 && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
				if (dy > 0 && mGiveUpTouchEventListener != null && mGiveUpTouchEventListener.giveUpTouchEvent(ev)) {
					mDragging = true;
				} else if (dy < 0 && headerHeight() > 0) {
					mDragging = true;
				}
				mLastY = ev.getY();
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeader == null || mHeaderHeight <= 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			float delta = ev.getY() - mLastY;
			mLastY = ev.getY();
			int height = headerHeight();
			// 展开后继续下拉，阻力加倍
			int newHeight = (int) (height + (height >= mHeaderHeight && delta > 0 ? delta / 2 : delta));
			setHeaderHeight(Math.max(0, Math.min(newHeight, mHeaderHeight + 2 * refreshPull())));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			int h = headerHeight();
			if (h > mHeaderHeight) {
				if (h - mHeaderHeight >= refreshPull() && mPullToRefresh != null) {
					mShowingProgress = false; // 刷新结束时由调用方收起
					mPullToRefresh.setRefreshing();
				}
				animateHeaderTo(mHeaderHeight);
			} else {
				animateHeaderTo(h < mHeaderHeight / 2 ? 0 : mHeaderHeight);
			}
			return true;
		default:
			return false;
		}
	}

	private void animateHeaderTo(int target) {
		ValueAnimator animator = ValueAnimator.ofInt(headerHeight(), target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
		float alpha = Math.min(1f, height / (float) mHeaderHeight);
		if (mTextLayout != null) {
			mTextLayout.setAlpha(alpha);
		}
		if (mMessageNum != null) {
			mMessageNum.setAlpha(alpha);
		}
		if (mProgressBar != null) {
			boolean overPulled = height - mHeaderHeight >= refreshPull();
			if (overPulled && mProgressBar.getVisibility() != VISIBLE) {
				mProgressBar.setVisibility(VISIBLE);
				mShowingProgress = true;
			} else if (!overPulled && mShowingProgress) {
				mProgressBar.setVisibility(GONE);
				mShowingProgress = false;
			}
		}
	}
}
