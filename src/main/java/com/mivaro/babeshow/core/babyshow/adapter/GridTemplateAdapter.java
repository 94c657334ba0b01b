/*
 * Shows album templates in a grid, where each cell has a square preview image sized from the
 * screen width, a usage count and the template name. Tapping the image logs a Baidu Mobile Stats
 * event, stores the template on the MainApplication singleton and opens PreviewTempleActivity. The
 * template, its preview URL and a preview flag are passed to it as intent extras.
 */
package com.mivaro.babeshow.core.babyshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.babyshow.DownloadTemplateTask;
import com.mivaro.babeshow.core.babyshow.activity.PreviewTempleActivity;
import com.mivaro.babeshow.core.babyshow.model.AlbumTemplate;

import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;

public class GridTemplateAdapter extends BaseAdapter {
	public static int MIN_SELECT_COUNT = 3; 
	public static int MAX_SELECT_COUNT = 20;
	private Context context;
	private List<AlbumTemplate.Template> memberList; 
	/**
	 * Screen width in pixels, read once in the constructor and used to size every cell image.
	 */
	private int width;
	
	/**
	 * Preview image options: the bg_zhanweitu1 placeholder while loading, memory and disk caching,
	 * and an animated entry through ScaleInBitmapDisplayer.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
    .considerExifParams(true)
    .displayer(new ScaleInBitmapDisplayer(200, true, true, false))
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .showImageOnLoading(R.drawable.bg_zhanweitu1)
    .build();
	DownloadTemplateTask downloadTemplateTask; 

	public GridTemplateAdapter(Context mContext,List<AlbumTemplate.Template> mList) {
		this.context = mContext;
		this.memberList = mList;
		DisplayMetrics dm = new DisplayMetrics();
		width = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public AlbumTemplate.Template getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_template_gridview, null);
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.img_templateview);
			viewHolder.txtusenum = (TextView) convertView.findViewById(R.id.tv_model_usenum);
			viewHolder.txtname = (TextView) convertView.findViewById(R.id.use_modelname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so that recycled cells get the size too; for example, a
		// 1080-pixel-wide screen gives 1080 / 2 - 10 = 530 pixels square. RelativeLayout params
		// require the image's parent in the item layout to be a RelativeLayout.
		viewHolder.imgIcon.setLayoutParams(new RelativeLayout.LayoutParams(width / 2 - 10, width / 2 - 10));

		final AlbumTemplate.Template temData = getItem(position);
		String picurl = temData.getNor_url();
		// An empty or null URL shows the bundled image_default directly instead of going through
		// the loader.
		if (TextUtils.isEmpty(picurl)) {
			viewHolder.imgIcon.setImageResource(R.drawable.image_default);
		} else {
			ImageLoader.getInstance().displayImage(picurl, viewHolder.imgIcon, imageOptions);
		}
		// The usage count is joined to a fixed text label.
		viewHolder.txtusenum.setText(temData.getCnt() + "人使用");
		// temData is captured as final, so each click opens the template bound to this cell at
		// bind time.
		viewHolder.imgIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatService.onEvent(context, BaiduEventConfig.getIdByLabel("模板预览"), "模板预览");
				Intent intent = new Intent(context, PreviewTempleActivity.class);
				// The template goes both to the application singleton and into the templateBean
				// extra; putExtra only accepts it because Template is Serializable or Parcelable.
				MainApplication.getInstance().setTemplate(temData);
				intent.putExtra("templateBean", temData);
				intent.putExtra("previewurl", temData.getTpl_view_url());
				intent.putExtra("isPreviewModel", true);
				context.startActivity(intent);
				
			}
		});

		viewHolder.txtname.setText(temData.getTpl_name());

		return convertView;
	}

	static class ViewHolder {
		ImageView imgIcon;
		TextView txtusenum;
		TextView txtname;
	}

}
