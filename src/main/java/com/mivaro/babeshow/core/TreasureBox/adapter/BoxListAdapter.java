/*
 * List adapter that shows one row per BoxItemBean: an icon, a name and an optional tag image. Rows
 * are recycled through a ViewHolder kept in each view's tag, and images load asynchronously
 * through the ImageLoader singleton with shared display options. setList only swaps the backing
 * list; rows refresh when notifyDataSetChanged is called.
 */
package com.mivaro.babeshow.core.TreasureBox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.TreasureBox.model.BoxItemBean;

import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;

public class BoxListAdapter extends BaseAdapter {
	
	/**
	 * Options shared by both image views: placeholder while loading, memory and disk caching, EXIF
	 * orientation honoured, shown through ScaleInBitmapDisplayer.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().considerExifParams(true).displayer(new ScaleInBitmapDisplayer(200, true, true, false)).cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.bg_zhanweitu1).build();
	private int width;
	
	private Context context;
	
	/**
	 * Held by reference, not copied; getCount and getItem read it directly, so it must not be
	 * null.
	 */
	List<BoxItemBean> boxitemList ;

	public BoxListAdapter(Context mContext, List<BoxItemBean> boxList) {
		super();
		context = mContext;
		boxitemList = boxList;
	}
	
	public void setList(List<BoxItemBean> boxList){
		boxitemList = boxList;
	}
	
	@Override
	public int getCount() {
		// Count follows the current list size, so list changes appear after notifyDataSetChanged.
		return boxitemList.size();
	}

	@Override
	public Object getItem(int position) {
		return boxitemList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Position doubles as id, so ids shift when the list changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so layout params on the root of item_boxlist are ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_boxlist, null);
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.boxitem_icon);
			viewHolder.txtname = (TextView) convertView.findViewById(R.id.boxitem_txt);
			viewHolder.imgTag = (ImageView) convertView.findViewById(R.id.boxitem_tag);
			// Holder stored in the tag so recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		BoxItemBean boxbeanData = (BoxItemBean) getItem(position);
		String tagurl =boxbeanData.getTagImgUrl();
		String url = boxbeanData.getBoxUrl();
		// A null or empty URL shows the default image without calling the loader.
		if (TextUtils.isEmpty(url)) {
			viewHolder.imgIcon.setImageResource(R.drawable.image_default);
		} else {
			ImageLoader.getInstance().displayImage(url, viewHolder.imgIcon, imageOptions);
		}
		// Visibility is set on both branches because a recycled row may keep the previous item's
		// state; a row that showed a tag and then gets an item without one must hide it.
		if (TextUtils.isEmpty(tagurl)) {
			viewHolder.imgTag.setVisibility(View.GONE);
		} else {
			viewHolder.imgTag.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(tagurl, viewHolder.imgTag, imageOptions);
		}
		viewHolder.txtname.setText(boxbeanData.getBoxName());
		
		return convertView;
	}

	static class ViewHolder {
		ImageView imgIcon;
		TextView txtname;
		ImageView imgTag;
	}
}
