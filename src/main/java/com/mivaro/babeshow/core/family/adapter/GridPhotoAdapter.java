/*
 * Binds a list of Picture items to square grid cells, two per screen width. Each cell loads an
 * image through Universal Image Loader with memory and disk caching and a placeholder while
 * loading. Type 3 pictures get a tag overlay. Items with a channel web id load from a different
 * URL and show a video flag. Visibility is set in both branches because cells are recycled.
 */
package com.mivaro.babeshow.core.family.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Picture;

import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;

public class GridPhotoAdapter extends BaseAdapter {
	private List<Picture> memberList;
	private Context context;
	/**
	 * Screen width in pixels, read once in the constructor and used to size every cell.
	 */
	private int width;
	 
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.considerExifParams(true)
	.displayer(new ScaleInBitmapDisplayer(200, true, true, false))
	.cacheInMemory(true).cacheOnDisk(true)
	.showImageOnLoading(R.drawable.bg_zhanweitu1)
	.build();
	
	public GridPhotoAdapter(Context mContext, List<Picture> mList) {
		this.context = mContext;
		this.memberList = mList;
		DisplayMetrics dm = new DisplayMetrics(); 
		dm = context.getResources().getDisplayMetrics(); 
		width = dm.widthPixels; 
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Picture getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and caches the child views only for a new cell; recycled cells reuse the holder
		// stored in the tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_spaceinfo_grid, null);
			viewHolder.imgIcon = (ImageView)convertView.findViewById(R.id.item_img_photo);
			viewHolder.imgTag = (ImageView)convertView.findViewById(R.id.item_img_tag);
			viewHolder.videoflag = (ImageView)convertView.findViewById(R.id.favorite_video_flag);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each image is half the screen width minus 10 px; for example, 1080 px gives 530 x 530.
		viewHolder.imgIcon.setLayoutParams(new FrameLayout.LayoutParams(width/2-10, width/2-10));
		
		Picture spaceData = getItem(position);
		int picType = spaceData.getPicType();
		// Both visibility states are set, so a recycled cell never keeps the tag from an earlier
		// item.
		if(3==picType){
			viewHolder.imgTag.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgTag.setVisibility(View.GONE);
		}
		
		String iconUrl = spaceData.getThubmnailUrl();
		// A non-null channel web id picks the rpic URL and the video flag; otherwise the thumbnail
		// URL is used and the flag is hidden.
		if (null!=spaceData.getChannelWebId()){
		    ImageLoader.getInstance().displayImage(spaceData.getRpicUrl(),
					viewHolder.imgIcon, imageOptions);
			viewHolder.videoflag.setVisibility(View.VISIBLE);
		} else {
		    ImageLoader.getInstance().displayImage(iconUrl, viewHolder.imgIcon, imageOptions);
		    viewHolder.videoflag.setVisibility(View.GONE);
		}
		return convertView;
	}

	 static class ViewHolder{
		 ImageView imgIcon;
		 ImageView imgTag;
		 ImageView videoflag;

	}
}
