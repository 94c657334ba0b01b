/*
 * Binds a list of imported images to editable rows. Each row shows a thumbnail, a 1-based number,
 * a cover badge on the first row only, and a story field whose text is written back into that
 * row's item. Rows are recycled through a ViewHolder kept in the view's tag. Each bind tags the
 * EditText with the current item and swaps in a fresh TextWatcher, so typed text lands on the item
 * now shown, not one the row displayed before. Row sizes come from the screen width read once in
 * the constructor.
 */
package com.mivaro.babeshow.core.babyshow.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyshow.activity.EditinModelActivity;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class EditListAdapter extends ArrayAdapter<ImportImageItem> {
	/**
	 * Screen width in pixels, taken in the constructor; every row and thumbnail size in getView is
	 * derived from it.
	 */
	public int width;
	public int height;
	private Context mContext = null;
	/**
	 * The same list handed to the superclass; getCount and getItem read it directly.
	 */
	private ArrayList<ImportImageItem> imageGroup;

	static class ViewHolder {
		TextView tvPosition;// 第几张图片
		ImageView tvCover;// 封面标示
		ImageView mImgPhoto;
		EditText etStroy;// 每张图片对应的故事
		LinearLayout rlImgEt;
		LinearLayout llNumber;
		/**
		 * The watcher currently attached to etStroy, kept so the next bind can remove it; without
		 * removal a recycled row would pile up watchers that each write into items.
		 */
		TextWatcher storyWatcher;

	}

	public EditListAdapter(Context c, ArrayList<ImportImageItem> mImageGroupList) {
		super(c, 0, mImageGroupList);
		mContext = c;
		imageGroup = mImageGroupList;
		DisplayMetrics dm = new DisplayMetrics();
		width = mContext.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return imageGroup == null ? 0 : imageGroup.size();
	}

	@Override
	public ImportImageItem getItem(int position) {
		return imageGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_editinmodel_list, null);
			viewHolder.tvPosition = (TextView) convertView.findViewById(R.id.item_tv_position);
			viewHolder.tvCover = (ImageView) convertView.findViewById(R.id.item_img_babyshow_cover);
			viewHolder.mImgPhoto = (ImageView) convertView.findViewById(R.id.item_img_babyshow);
			viewHolder.llNumber = (LinearLayout) convertView.findViewById(R.id.ll_number);
			viewHolder.rlImgEt = (LinearLayout) convertView.findViewById(R.id.rl_img_et);
			viewHolder.etStroy = (EditText) convertView.findViewById(R.id.item_tv_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Integer division happens before the multiply; for a 1080-pixel-wide screen this gives
		// 1080/6*5-5 = 895 wide and 1080/4-5 = 265 high.
		LinearLayout.LayoutParams EditParam = new LinearLayout.LayoutParams(width / 6 * 5 - 5, width / 4 - 5);
		viewHolder.rlImgEt.setLayoutParams(EditParam);

		// A square thumbnail as tall as the row, 265 by 265 on a 1080-pixel screen.
		FrameLayout.LayoutParams photoParam = new FrameLayout.LayoutParams(width / 4 - 5, width / 4 - 5);
		viewHolder.mImgPhoto.setLayoutParams(photoParam);

		ImportImageItem importImageItem = getItem(position);
		// Visibility is set both ways because a recycled row keeps whatever state it had for its
		// previous position.
		if (position == 0) {
			viewHolder.tvCover.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvCover.setVisibility(View.GONE);
		}

		viewHolder.tvPosition.setText(position + 1 + "");

		String path = importImageItem.getImage();
		// The stored image value is treated as a local file path and given a file scheme so
		// ImageLoader can load it as a URI.
		path = "file://" + path;
		ImageLoader.getInstance().displayImage(path, viewHolder.mImgPhoto);
		// The tag is updated before setText below, so a watcher still attached from the previous
		// bind resolves this row's current item and writes the shown text into it, not into the
		// old item.
		viewHolder.etStroy.setTag(R.id.item_tv_comment, importImageItem);// set()设置关联
		String story = importImageItem.getEditStory();// 判断是否存有故事,有,显示故事，没有默认位
		if (!TextUtils.isEmpty(story)) {
			viewHolder.etStroy.setText(story);
		} else {
			viewHolder.etStroy.setText("");
		}
		if (viewHolder.storyWatcher != null) {
			viewHolder.etStroy.removeTextChangedListener(viewHolder.storyWatcher);
		}
		viewHolder.etStroy.addTextChangedListener(viewHolder.storyWatcher = new TextWatcher() {

			private ImportImageItem focusImageData;

			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				String s2 = str.toString().trim();
				// Only warns once the trimmed text reaches 140 characters and does not cut it;
				// mContext must be an EditinModelActivity or this cast fails.
				if(s2.length()>=140){
					((EditinModelActivity) mContext).displayToast("最多输入140个字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Reads the item from the tag at edit time rather than capturing it when the
				// watcher is built.
				focusImageData = (ImportImageItem) viewHolder.etStroy.getTag(R.id.item_tv_comment);
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String s2 = arg0.toString().trim();
				// Leading and trailing spaces are trimmed before the story is stored, so they are
				// never saved.
				focusImageData.setEditStory(s2);
			}
		});
		return convertView;
	}

}
