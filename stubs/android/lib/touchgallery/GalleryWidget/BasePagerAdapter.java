// Stand-in for the touch gallery library: the base of the picture pagers' adapters, one page per Picture of its list.
package lib.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.babeshow.core.album.model.Picture;

import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {

	protected final List<Picture> data;
	protected final Context mContext;
	protected int mCurrentPosition = -1;

	public BasePagerAdapter(Context context, List<Picture> resources) {
		this.mContext = context;
		this.data = resources;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		mCurrentPosition = position;
	}

	/** 页面移出时从翻页控件中去掉 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewGroup) collection).removeView((View) view);
	}
}
