// Stand-in for the drag-sort list library: the touch listener of a DragSortListView that starts a drag on a row's handle and drops or flings the row away when the finger lifts.
package lib.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	/** 按下拖动手柄即开始拖动 */
	public static final int ON_DOWN = 0;

	/** 拖动中横向甩出一半宽度即移除 */
	public static final int FLING_REMOVE = 1;

	private final DragSortListView mDslv;
	private int mDragHandleId;
	private boolean mRemoveEnabled = false;
	private boolean mSortEnabled = true;
	private int mDragInitMode = ON_DOWN;

	private final int mTouchSlop;
	private int mHitPos = AdapterView.INVALID_POSITION;
	private int mDownX;
	private int mDownY;
	private boolean mDragging;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
		mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
	}

	/** 行里作为拖动手柄的控件 id；0 表示整行 */
	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (!mDslv.isDragEnabled() || !mSortEnabled) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mHitPos = handleHit(x, y);
			if (mHitPos != AdapterView.INVALID_POSITION && mDragInitMode == ON_DOWN) {
				mDragging = mDslv.startDrag(mHitPos, x, y);
			}
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mHitPos != AdapterView.INVALID_POSITION
					&& Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mDragging = mDslv.startDrag(mHitPos, x, y);
			}
			if (mDragging) {
				mDslv.moveDrag(x, y);
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHitPos = AdapterView.INVALID_POSITION;
			if (mDragging) {
				mDragging = false;
				mDslv.stopDrag(mRemoveEnabled && Math.abs(x - mDownX) > mDslv.getWidth() / 2);
				return true;
			}
			return false;
		default:
			return mDragging;
		}
	}

	/** 按在某行的拖动手柄上时返回该行，否则 INVALID_POSITION */
	private int handleHit(int x, int y) {
		int position = mDslv.pointToPosition(x, y);
		if (position == AdapterView.INVALID_POSITION || position < mDslv.getHeaderViewsCount()
				|| position >= mDslv.getCount() - mDslv.getFooterViewsCount()) {
			return AdapterView.INVALID_POSITION;
		}
		View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
		View handle = mDragHandleId == 0 ? row : row.findViewById(mDragHandleId);
		if (handle == null) {
			return AdapterView.INVALID_POSITION;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		mDslv.offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y) ? position - mDslv.getHeaderViewsCount() : AdapterView.INVALID_POSITION;
	}

	/** 该行的截图 */
	@Override
	public View onCreateFloatView(int position) {
		View row = mDslv.getChildAt(position + mDslv.getHeaderViewsCount() - mDslv.getFirstVisiblePosition());
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		ImageView floatView = new ImageView(mDslv.getContext());
		floatView.setImageBitmap(bitmap);
		floatView.setAlpha(0.8f);
		return floatView;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		if (floatView instanceof ImageView && ((ImageView) floatView).getDrawable() instanceof BitmapDrawable) {
			((BitmapDrawable) ((ImageView) floatView).getDrawable()).getBitmap().recycle();
			((ImageView) floatView).setImageDrawable(null);
		}
	}
}
