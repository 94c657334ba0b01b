/*
 * Shows the JPEG bytes held by TakePhotoActivity and lets the user retake or keep them. The view
 * is built in code, and the bitmap is decoded again each time the fragment resumes. Keeping the
 * photo writes the bytes to a new file and passes its absolute path to the activity's returnPhoto.
 * Every use casts getActivity to TakePhotoActivity, so the fragment must be hosted by that
 * activity.
 */
package com.mivaro.babeshow.core.photo.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivaro.babeshow.core.photo.TakePhotoActivity;
import com.mivaro.babeshow.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照预览页：显示刚拍的照片，“重拍”回到拍照页，“使用照片”把照片存成文件并把路径交回调用方。
 */
public class PhotoPreviewFragment extends Fragment {

	private ImageView mImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		root.setBackgroundColor(Color.BLACK);
		mImage = new ImageView(getActivity());
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(mImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(getActivity());
		bar.setGravity(Gravity.CENTER);
		Button retake = new Button(getActivity());
		retake.setText("重拍");
		retake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TakePhotoActivity) getActivity()).toTakePhotoView();
			}
		});
		Button use = new Button(getActivity());
		use.setText("使用照片");
		use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto();
			}
		});
		bar.addView(retake);
		bar.addView(use);
		root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到预览都显示最新拍的那张
		byte[] data = ((TakePhotoActivity) getActivity()).getImageData();
		if (data != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int longSide = Math.max(options.outWidth, options.outHeight);
			int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			options.inSampleSize = 1;
			// The decode size is halved only while the long side would still be at least the
			// screen's long side. A 4000 px photo on a 1920 px screen gives inSampleSize 2,
			// because 4000/4 = 1000 is below 1920. The maxSide check stops the loop from never
			// ending when the display size is zero.
			while (maxSide > 0 && longSide / (options.inSampleSize * 2) >= maxSide) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			// If decoding fails this is null, and the image view is left with no image.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			mImage.setImageBitmap(bitmap);
		}
	}

	private void savePhoto() {
		TakePhotoActivity activity = (TakePhotoActivity) getActivity();
		byte[] data = activity.getImageData();
		if (data == null) {
			return;
		}
		// A millisecond timestamp in the name gives each saved photo its own file name.
		File file = FileUtils.getEmptyFile("takephoto" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			// On a write failure the user is told, and the activity never receives a path.
			Toast.makeText(activity, "照片保存失败", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 已写完
				}
			}
		}
		// Reached only after the write succeeded.
		activity.returnPhoto(file.getAbsolutePath());
	}
}
