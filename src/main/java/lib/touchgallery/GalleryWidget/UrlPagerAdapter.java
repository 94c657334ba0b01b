/*
 * Supplies ViewPager pages for a list of Picture items, each page a UrlTouchImageView loaded from
 * a URL picked per picture, with the thumbnail URL passed alongside. instantiateItem builds and
 * adds a page, setPrimaryItem records the shown page's image view on the GalleryViewPager, and
 * destroyItem recycles the page's bitmap before removing it.
 */
package lib.touchgallery.GalleryWidget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

import lib.touchgallery.TouchView.UrlTouchImageView;

public class UrlPagerAdapter extends BasePagerAdapter {
	public View.OnLongClickListener adapterLongClick;
	public View.OnClickListener adapterClick;

	public UrlPagerAdapter(Context context, List<Picture> resources, View.OnLongClickListener longClick,
			View.OnClickListener click) {
		super(context, resources);
		this.adapterLongClick = longClick;
		this.adapterClick = click;
	}

	public void setPrimaryItem(ViewGroup contain, int position, Object object) {
		// With an empty list, the pager's current view is left as it was.
		if (data.size() == 0) {
			return;
		}
		super.setPrimaryItem(contain, position, object);
		((GalleryViewPager) contain).mCurrentView = ((UrlTouchImageView) object).getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		UrlTouchImageView iv = new UrlTouchImageView(mContext, adapterLongClick, adapterClick);
		iv.setTag(data.get(position).getPicId());
		// Pictures of type 4 with a non-empty RpicUrl always use it, whatever isShowOrgImg says.
		if (data.get(position).getPicType() == 4 && !TextUtils.isEmpty(data.get(position).getRpicUrl())) {
			iv.setUrl(data.get(position).getRpicUrl(), data.get(position).getThubmnailUrl());
		} else if (data.get(position).isShowOrgImg() == false) { // 显示缩略图
			// SpicUrl is preferred, and RpicUrl is used only when SpicUrl is empty.
			if (!TextUtils.isEmpty(data.get(position).getSpicUrl())) {
				iv.setUrl(data.get(position).getSpicUrl(), data.get(position).getThubmnailUrl());
			} else {
				iv.setUrl(data.get(position).getRpicUrl(), data.get(position).getThubmnailUrl());
			}
		} else {
			// When RpicUrl is empty, the thumbnail URL is used for both arguments.
			if (!TextUtils.isEmpty(data.get(position).getRpicUrl())) {
				iv.setUrl(data.get(position).getRpicUrl(), data.get(position).getThubmnailUrl());
				LogBabyShow.d("getRpicUrl" + data.get(position).getRpicUrl());
			} else {
				iv.setUrl(data.get(position).getThubmnailUrl(), data.get(position).getThubmnailUrl());
				LogBabyShow.d("getSpicUrl" + data.get(position).getThubmnailUrl());
			}

		}
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Each new page is inserted at child index 0 rather than appended.
		collection.addView(iv, 0);
		return iv;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes every page get destroyed and rebuilt after
		// notifyDataSetChanged, so list changes always show.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((UrlTouchImageView) view).RecycleBitmap();
		((GalleryViewPager) collection).removeView(((UrlTouchImageView) view).getImageView());
		super.destroyItem(collection, position, view);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void startUpdate(ViewGroup arg0) {
	}
}
