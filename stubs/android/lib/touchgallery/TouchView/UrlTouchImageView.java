// Stand-in for the touch gallery library: a page that shows a zoomable picture loaded from a URL (universal-image-loader), its thumbnail meanwhile, and a progress spinner until it arrives.
package lib.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class UrlTouchImageView extends RelativeLayout {

	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	protected TouchImageView mImageView;
	protected ProgressBar mProgressBar;

	public UrlTouchImageView(Context context, View.OnLongClickListener longClick, View.OnClickListener click) {
		super(context);
		mImageView = new TouchImageView(context);
		mImageView.setOnLongClickListener(longClick);
		mImageView.setOnClickListener(click);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mProgressBar = new ProgressBar(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		mProgressBar.setVisibility(GONE);
		addView(mProgressBar, lp);
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	/** 加载 url 的图片；加载完成前先显示缩略图 thumb */
	public void setUrl(String url, String thumb) {
		if (TextUtils.isEmpty(url)) {
			url = thumb;
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		mProgressBar.setVisibility(VISIBLE);
		if (!TextUtils.isEmpty(thumb) && !thumb.equals(url)) {
			loader.loadImage(thumb, OPTIONS, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (mImageView.getDrawable() == null) {
						mImageView.setImageBitmap(loadedImage);
					}
				}
			});
		}
		loader.displayImage(url, mImageView, OPTIONS, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mProgressBar.setVisibility(GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mProgressBar.setVisibility(GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mProgressBar.setVisibility(GONE);
			}
		});
	}

	/** 页面移出时放下图片(图片仍留在加载器的缓存里) */
	public void RecycleBitmap() {
		ImageLoader.getInstance().cancelDisplayTask(mImageView);
		mImageView.setImageDrawable(null);
		mProgressBar.setVisibility(GONE);
	}
}
