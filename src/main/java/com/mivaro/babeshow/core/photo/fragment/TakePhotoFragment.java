/*
 * Runs a full-screen camera preview with android.hardware.Camera and takes one JPEG per button
 * press. The camera is opened in onResume and released in onPause. The SurfaceHolder callbacks
 * start or stop the preview as the surface comes and goes. startPreview needs both a camera and a
 * surface, so whichever of the two is ready last starts it. The picture bytes go to
 * TakePhotoActivity.toPreview, and the cancel button finishes the activity.
 */
package com.mivaro.babeshow.core.photo.fragment;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivaro.babeshow.core.photo.TakePhotoActivity;

/**
 * 拍照页：全屏相机预览，点“拍照”拍下一张 JPEG 交给 TakePhotoActivity 去预览，点“取消”关闭。
 */
public class TakePhotoFragment extends Fragment implements SurfaceHolder.Callback {

	/**
	 * Non-null only between a successful openCamera and the next releaseCamera.
	 */
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private Button mTakeButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		root.setBackgroundColor(Color.BLACK);
		SurfaceView preview = new SurfaceView(getActivity());
		root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mHolder = preview.getHolder();
		mHolder.addCallback(this);

		LinearLayout bar = new LinearLayout(getActivity());
		bar.setGravity(Gravity.CENTER);
		Button cancel = new Button(getActivity());
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mTakeButton = new Button(getActivity());
		mTakeButton.setText("拍照");
		mTakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		bar.addView(cancel);
		bar.addView(mTakeButton);
		root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		// Camera.open throws when the camera is busy or unavailable, and returns null when there
		// is no back camera; both cases end in a toast.
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			Toast.makeText(getActivity(), "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		// 竖屏：预览和照片都转 90 度
		mCamera.setDisplayOrientation(90);
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			// setRotation sets the saved JPEG's orientation, while setDisplayOrientation turns
			// only the on-screen preview.
			parameters.setRotation(90);
			mCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			// 相机不支持时照片保持原方向
		}
		startPreview();
	}

	private void startPreview() {
		// Called from both openCamera and surfaceCreated; it returns quietly when either side is
		// not ready yet.
		if (mCamera == null || mHolder.getSurface() == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "相机预览失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Stopping the preview, releasing the camera and nulling the field lets the next
			// onResume open the camera afresh.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void takePicture() {
		if (mCamera == null) {
			return;
		}
		// The button stays disabled until the picture callback runs, so a second press cannot
		// start another capture while one is in progress.
		mTakeButton.setEnabled(false);
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				mTakeButton.setEnabled(true);
				// The fragment may have been detached before the callback arrives, so getActivity
				// is checked.
				if (data != null && getActivity() != null) {
					((TakePhotoActivity) getActivity()).toPreview(data);
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview is restarted so it picks up the surface's new size or format.
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The camera itself stays open until onPause releases it.
			mCamera.stopPreview();
		}
	}
}
