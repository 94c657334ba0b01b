/*
 * Grid adapter that shows Picture items as square thumbnails with a caption taken from the share
 * content. The constructor reads the screen width in pixels once, and each cell's image is sized
 * to half that width less 10 pixels. Rows are recycled through a ViewHolder, the use-count text is
 * hidden when a row is inflated, and thumbnails load asynchronously through the ImageLoader
 * singleton.
 */
package com.mivaro.babeshow.core.TreasureBox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Picture;

import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;

public class TemplateListAdapter extends BaseAdapter {

	/**
	 * Placeholder while loading, memory and disk caching, EXIF orientation honoured, shown through
	 * ScaleInBitmapDisplayer.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().considerExifParams(true)
	.displayer(new ScaleInBitmapDisplayer(200, true, true, false)).cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.bg_zhanweitu1).build();
	/**
	 * Screen width in pixels, read once in the constructor; a later rotation does not change it.
	 */
	private int width;
	
	private Context context;
	/**
	 * Held by reference, not copied; must not be null since getCount reads its size.
	 */
	List<Picture> babyPicList ;

	public TemplateListAdapter(Context mContext, List<Picture> babyPicList) {
		super();
		context = mContext;
		this.babyPicList = babyPicList;
		DisplayMetrics dm = new DisplayMetrics();
		width = mContext.getResources().getDisplayMetrics().widthPixels; 
	}

	@Override
	public int getCount() {
		return babyPicList.size();
	}

	@Override
	public Object getItem(int position) {
		return babyPicList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Position doubles as id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_template_gridview, null);
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.img_templateview);
			viewHolder.txtusenum = (TextView) convertView.findViewById(R.id.tv_model_usenum);
			// Hidden at inflation and never made visible here, so recycled rows keep it hidden.
			viewHolder.txtusenum.setVisibility(View.GONE);
			viewHolder.txtname = (TextView) convertView.findViewById(R.id.use_modelname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, recycled or not; a 1080 px wide screen gives 1080 / 2 - 10 = 530 px
		// per side. These are RelativeLayout params, so the image's parent in
		// item_template_gridview must be a RelativeLayout.
		viewHolder.imgIcon.setLayoutParams(new RelativeLayout.LayoutParams(width / 2 - 10, width / 2 - 10));
		Picture picData = (Picture)getItem(position);
		String picurl = picData.getThubmnailUrl();
		// A null or empty thumbnail URL shows the default image without calling the loader.
		if (TextUtils.isEmpty(picurl)) {
			viewHolder.imgIcon.setImageResource(R.drawable.image_default);
		} else {
			ImageLoader.getInstance().displayImage(picurl, viewHolder.imgIcon, imageOptions);
		}
		
		// Caption is the picture's share content, not a template name.
		viewHolder.txtname.setText(picData.getTplShareContent());
		
		return convertView;
	}

	static class ViewHolder {
		ImageView imgIcon;
		TextView txtname;
		TextView txtusenum;
	}
	
	
}
