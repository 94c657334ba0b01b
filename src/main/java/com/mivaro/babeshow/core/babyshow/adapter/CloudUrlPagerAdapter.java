/*
 * Backs a GalleryViewPager with one zoomable UrlTouchImageView per album item. A fresh view is
 * built for each page, and its bitmap is released when the page is destroyed. setPrimaryItem hands
 * the pager the current page's image view through mCurrentView. getItemPosition forces every page
 * to be rebuilt on notifyDataSetChanged.
 */
package com.mivaro.babeshow.core.babyshow.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.babeshow.core.album.model.PicListAblum;

import java.util.List;

import lib.touchgallery.GalleryWidget.GalleryViewPager;
import lib.touchgallery.TouchView.UrlTouchImageView;

/**
 * 云相册选图的大图翻页：每页一张可缩放的网络图片，先显示缩略图，再换成大图。
 * 列表由调用方持有并修改，改后调 notifyDataSetChanged 重建各页。
 */
public class CloudUrlPagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final List<PicListAblum.AlbumData> dataList;

	/**
	 * @param groupIndex 打开时所在的日期组，childIndex 组内序号；当前页由调用方按二者换算后设给 ViewPager
	 */
	public CloudUrlPagerAdapter(Context context, List<PicListAblum.AlbumData> dataList, int groupIndex,
			int childIndex) {
		this.mContext = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		PicListAblum.AlbumData data = dataList.get(position);
		UrlTouchImageView iv = new UrlTouchImageView(mContext, null, null);
		iv.setTag(data.getPicId());
		// 有大图显示大图，没有时用缩略图
		String url = !TextUtils.isEmpty(data.getRpicUrl()) ? data.getRpicUrl() : data.getThubmnailUrl();
		// Both the url to show and the thumbnail url are passed; with no large image, both are the
		// thumbnail.
		iv.setUrl(url, data.getThubmnailUrl());
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The pager finds pages by the returned object, not by child index, so inserting at 0 does
		// not affect lookup.
		collection.addView(iv, 0);
		return iv;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The cast assumes the container is a GalleryViewPager and every page object is a
		// UrlTouchImageView, as instantiateItem makes.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		((UrlTouchImageView) view).RecycleBitmap();
		collection.removeView((View) view);
	}

	@Override
	public int getItemPosition(Object object) {
		// 列表可能整个换掉，所有页都重建
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself.
		return view == object;
	}
}
