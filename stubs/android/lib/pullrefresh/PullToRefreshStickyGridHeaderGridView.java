// Stand-in for the pull-to-refresh library: a grid with section headers (the app's StickyGridHeadersGridView) that refreshes when pulled past its top or bottom.
package lib.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.mivaro.babeshow.core.album.ui.StickyGridHeadersGridView;

public class PullToRefreshStickyGridHeaderGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshStickyGridHeaderGridView(Context context) {
		super(context);
	}

	public PullToRefreshStickyGridHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new StickyGridHeadersGridView(context, attrs);
	}
}
