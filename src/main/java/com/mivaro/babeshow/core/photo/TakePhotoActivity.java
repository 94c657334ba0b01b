/*
 * Hosts a camera fragment and a preview fragment in the window's content area and swaps between
 * them: toPreview keeps the captured bytes and shows the preview, toTakePhotoView goes back to the
 * camera, and returnPhoto ends the activity with the chosen path. The captured bytes live in this
 * activity and are read back through getImageData, so they must be stored before the preview
 * fragment is shown.
 */
package com.mivaro.babeshow.core.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.core.photo.fragment.PhotoPreviewFragment;
import com.mivaro.babeshow.core.photo.fragment.TakePhotoFragment;

public class TakePhotoActivity extends BaseActivity {

	public static final String INTENT_KEY_BYTE_DATA = "photo_data";
	private TakePhotoFragment mTakePhotoFragment;
	private PhotoPreviewFragment mPhotoPreviewFragment;
	private FragmentManager mFragmentManager;
	private byte[] imageData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window changes must happen before any content is attached, which is why they come
		// before the fragment transaction.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mTakePhotoFragment = new TakePhotoFragment();
		mPhotoPreviewFragment = new PhotoPreviewFragment();
		mFragmentManager = getSupportFragmentManager();
		// After recreation the FragmentManager has already restored whichever fragment was
		// showing, so adding another would stack a duplicate; instead the restored instance takes
		// the place of the matching fresh one.
		if (savedInstanceState == null) {
			mFragmentManager.beginTransaction().add(android.R.id.content, mTakePhotoFragment).commit();
		} else {
			Fragment restored = mFragmentManager.findFragmentById(android.R.id.content);
			if (restored instanceof TakePhotoFragment) {
				mTakePhotoFragment = (TakePhotoFragment) restored;
			} else if (restored instanceof PhotoPreviewFragment) {
				mPhotoPreviewFragment = (PhotoPreviewFragment) restored;
			}
		}
	}

	public void returnPhoto(String picPath) {
		Intent intent = new Intent();
		// The caller reads the path from the "imgPath" extra.
		intent.putExtra("imgPath", picPath);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void toPreview(byte[] data) {
		imageData = data;
		mFragmentManager.beginTransaction().replace(android.R.id.content, mPhotoPreviewFragment).commit();
	}

	public void toTakePhotoView() {
		mFragmentManager.beginTransaction().replace(android.R.id.content, mTakePhotoFragment).commit();
	}

	public byte[] getImageData() {
		return imageData;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "拍摄照片");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "拍摄照片");
	}

}
