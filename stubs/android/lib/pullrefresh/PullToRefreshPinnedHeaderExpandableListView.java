// Stand-in for the pull-to-refresh library: the album list (a lib.xlistview.PinnedHeaderExpandableListView) that refreshes when pulled or set refreshing.
package lib.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import lib.xlistview.PinnedHeaderExpandableListView;

public class PullToRefreshPinnedHeaderExpandableListView extends PullToRefreshBase<ListView> {

	public PullToRefreshPinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshPinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new PinnedHeaderExpandableListView(context, attrs);
	}
}
