package com.mivaro.babeshow.core.localalbum.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.localalbum.model.ImageData;
import com.mivaro.babeshow.core.localalbum.model.ImageGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ImgBabyGridAdapter extends BaseAdapter {

	private Context mContext = null;
	private ImageGroup imageGroup;
	Handler uiHandler;

	/**
	 * Exposed through getSelectMap and setSelectMap; getView and the checkbox listener never read
	 * or write it.
	 */
	public Map<String, HashSet<ImageData>> selectMap = new HashMap<String, HashSet<ImageData>>();
	public Map<String, ImageData> selectImageData = new HashMap<String, ImageData>(); // 记录选中的照片
	/**
	 * Path to checked state; after any click it holds at most the clicked path, and getView adds a
	 * false entry for each path it binds.
	 */
	public Map<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
	/**
	 * Screen size in pixels, taken from the display metrics at construction.
	 */
	public int width, height ;
	boolean isNotify;

	public ImgBabyGridAdapter(Context context, ImageGroup mImageGroup,Handler handler) {
		mContext = context;
		imageGroup = mImageGroup;
		uiHandler = handler;
		DisplayMetrics outMetrics = new DisplayMetrics();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public Map<String, HashSet<ImageData>> getSelectMap() {
		return selectMap;
	}

	public void setSelectMap(Map<String, HashSet<ImageData>> selectMap) {
		this.selectMap = selectMap;
	}



	public Map<String, Boolean> getIsCheckedMap() {
		return isCheckedMap;
	}

	public void setIsCheckedMap(Map<String, Boolean> isCheckedMap) {
		this.isCheckedMap = isCheckedMap;
	}

	@Override
	public int getCount() {

		return imageGroup.getImageCount();
	}

	@Override
	public ImageData getItem(int position) {

		return imageGroup.getImageList().get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, null);
			holder.mImgPhoto = (ImageView) convertView.findViewById(R.id.item_img_photo);
			holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each thumbnail is a square a quarter of the screen width minus 5 pixels, for example
		// 1080 / 4 - 5 = 265.
		holder.mImgPhoto.setLayoutParams(new RelativeLayout.LayoutParams(width / 4 - 5, width / 4 - 5));
		final ImageData imageData = getItem(position);

		// The tag is updated before setChecked below, so a listener left on a recycled view reads
		// the new item, finds its state equal to the map entry and does nothing.
		holder.mCheckbox.setTag(R.id.item_cb, imageData);
		holder.mImgPhoto.setTag(R.id.item_img_photo, imageData);

		final String path = imageData.getPath();
		String url = "file://" + path;
		
		ImageLoader.getInstance().displayImage(url, holder.mImgPhoto);
		Log.e("url", "url===" + url);

		// A path with no entry is shown unchecked and recorded as false.
		if (isCheckedMap.get(path) != null) {
			if (isCheckedMap.get(path).booleanValue()) {
				holder.mCheckbox.setChecked(true);
				isCheckedMap.put(path, true);
			} else {
				holder.mCheckbox.setChecked(false);
				isCheckedMap.put(path, false);
			}

		} else {
			holder.mCheckbox.setChecked(false);
			isCheckedMap.put(path, false);
		}

		final ViewHolder itemHolder = holder;
		
		holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				ImageData imageData = (ImageData) itemHolder.mCheckbox.getTag(R.id.item_cb);
				String path = imageData.getPath();
				// A missing entry counts as unchecked; the guard drops events that only echo the
				// stored state, such as those raised by setChecked during binding.
				boolean hasChecked = isCheckedMap.get(path) == null ? false : isCheckedMap.get(path).booleanValue();

				if (hasChecked != isChecked) {
					
					if (isChecked) {
						// Single choice: clearing both maps drops any earlier selection before the
						// new path is stored.
						selectImageData.clear();
						selectImageData.put(path, imageData);
						isCheckedMap.clear();
						isCheckedMap.put(path, true);
					} else {
						selectImageData.clear();
						isCheckedMap.clear();
						// Unchecking leaves only this path, mapped to false; other paths get
						// entries again as getView rebinds them.
						isCheckedMap.put(path, isChecked);
					}
					// Redraws the visible cells so a previously checked cell shows as unchecked.
					notifyDataSetChanged();
					Message message = new Message();
					message.what = 10;
					// The message carries the adapter's own map instance, so the receiver sees
					// later changes to it.
					message.obj =isCheckedMap;
					uiHandler.sendMessage(message);
				}

			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView mImgPhoto;
		CheckBox mCheckbox;
	}

}
