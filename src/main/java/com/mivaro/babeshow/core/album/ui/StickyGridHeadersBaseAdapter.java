/*
 * Contract for a sticky-header grid adapter that reports its header count, each header's item
 * count and the header views.
 */
package com.mivaro.babeshow.core.album.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    int getNumHeaders();

    int getCountForHeader(int header);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
