/*
 * Adapter contract that groups items by a header id per position and supplies the header views.
 */
package com.mivaro.babeshow.core.album.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
