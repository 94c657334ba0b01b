// Stand-in for the drag-sort list library: a ListView whose rows can be dragged to a new place (DropListener) or flung away (RemoveListener); its controller starts and ends the drags.
package lib.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

	/** 行从 from 拖到了 to */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** 行 which 被移除 */
	public interface RemoveListener {
		void remove(int which);
	}

	/** 拖动时跟着手指的视图 */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private FloatViewManager mFloatViewManager;
	private boolean mDragEnabled = true;

	private View mFloatView;
	private int mFloatPos = INVALID_POSITION;
	private int mFloatX;
	private int mFloatY;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	/** 开始拖动第 position 项(不含列表头)，手指在 (x, y) */
	public boolean startDrag(int position, int x, int y) {
		if (!mDragEnabled || mFloatViewManager == null || mFloatPos != INVALID_POSITION
				|| position == INVALID_POSITION) {
			return false;
		}
		mFloatView = mFloatViewManager.onCreateFloatView(position);
		if (mFloatView == null) {
			return false;
		}
		mFloatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mFloatView.layout(0, 0, mFloatView.getMeasuredWidth(), mFloatView.getMeasuredHeight());
		mFloatPos = position;
		moveDrag(x, y);
		return true;
	}

	public void moveDrag(int x, int y) {
		mFloatX = x;
		mFloatY = y;
		invalidate();
	}

	/** 结束拖动：remove 为 true 时移除该行，否则放到手指所在的行 */
	public void stopDrag(boolean remove) {
		if (mFloatPos == INVALID_POSITION) {
			return;
		}
		int from = mFloatPos;
		mFloatPos = INVALID_POSITION;
		mFloatViewManager.onDestroyFloatView(mFloatView);
		mFloatView = null;
		invalidate();
		if (remove) {
			if (mRemoveListener != null) {
				mRemoveListener.remove(from);
			}
			return;
		}
		int to = pointToPosition(getWidth() / 2, mFloatY);
		if (to == INVALID_POSITION) {
			// 拖到列表外：上方放到第一个可见行，下方放到最后一个可见行
			to = getChildCount() == 0 || mFloatY < getChildAt(0).getTop() ? getFirstVisiblePosition()
					: getLastVisiblePosition();
		}
		int last = getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
		to = Math.max(0, Math.min(to - getHeaderViewsCount(), last));
		if (mDropListener != null) {
			mDropListener.drop(from, to);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(mFloatX - mFloatView.getWidth() / 2f, mFloatY - mFloatView.getHeight() / 2f);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
