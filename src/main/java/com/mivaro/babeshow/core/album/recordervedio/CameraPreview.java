/*
 * Shows a Camera preview in a SurfaceView that acts as its own surface callback, sized to a
 * container whose pixel size is passed in. The constructor stores the camera and the frame size
 * and registers for surface events. When the surface is created, surfaceCreated attaches the
 * camera, sizes the view through setBestPreviewLayout, selects continuous video focus when the
 * camera offers it, and starts the preview. Any exception there shows a toast and finishes the
 * owning CaptureVideoActivity, which calls setBestPreviewLayout again once recording starts.
 */
package com.mivaro.babeshow.core.album.recordervedio;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.Iterator;
import java.util.List;

/**
 * A basic Camera preview class
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final String tag = "CameraPreview";
	private final Camera camera;
	private CaptureVideoActivity mContext;
	private int mFrameW, mFrameH;

	/**
	 * frameW and frameH are the container's size in pixels; if either is 0 or less,
	 * setBestPreviewLayout leaves the layout alone.
	 */
	public CameraPreview(CaptureVideoActivity crop_mContext, Camera levelcamera, int frameW, int frameH) {
		super(crop_mContext);
		this.mContext = crop_mContext;
		this.camera = levelcamera;
		this.mFrameW = frameW;
		this.mFrameH = frameH;

		super.getHolder().addCallback(this);
		super.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		LogBabyShow.d(tag, "surfaceCreated()");
		try {
			// The holder must be attached before startPreview at the end of this block; the
			// preview size read next then drives the layout.
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size preSize = parameters.getPreviewSize();
			LogBabyShow.d(tag, "PreviewSize:" + preSize.width + "X" + preSize.height);
			setBestPreviewLayout(preSize);
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains("continuous-video")) {
				parameters.setFocusMode("continuous-video");
				camera.setParameters(parameters);
			}
			camera.startPreview();
		} catch (Exception exception) {
			LogBabyShow.e(tag, exception.getMessage());
			// On any failure the user sees a toast and the whole capture activity closes, not just
			// the preview.
			Toast.makeText(mContext, "无法录像", Toast.LENGTH_SHORT).show();
			mContext.finish();
		}

	}

	// 根据不同类型选择预览最佳分辨率
	// 0:第一个两边都不超过容器的分辨率
	// 1:第一个某一边不小于容器的分辨率
	private void setBestPreviewSize(int type) {
		// Camera sizes are landscape while the frame is portrait, so width is compared with
		// mFrameH and height with mFrameW. The list is scanned in order and only the first match
		// is applied; nothing changes when no size matches.
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		if (type == 0) {
			Iterator<Camera.Size> itr = sizeList.iterator();
			Camera.Size cameraSize;
			while (itr.hasNext()) {
				cameraSize = itr.next();
				if (cameraSize.width > mFrameH || cameraSize.height > mFrameW) {
					continue;
				} else {
					parameters.setPreviewSize(cameraSize.width, cameraSize.height);
					camera.setParameters(parameters);
					break;
				}
			}
		} else if (type == 1) {
			int size = sizeList.size();
			Camera.Size cameraSize;
			for (int i = 0; i < size; i++) {
				cameraSize = sizeList.get(i);
				if (!(cameraSize.width >= mFrameH || cameraSize.height >= mFrameW)) {
					continue;
				} else {
					parameters.setPreviewSize(cameraSize.width, cameraSize.height);
					camera.setParameters(parameters);
					break;
				}
			}
		}
	}

	// 同比例缩放至最大
	public void setBestPreviewLayout(Camera.Size preSize) {
		// Scales to cover the frame, then centres the overflow. Example: a 720x1280 frame and a
		// 640x480 preview give a rotated 480x640, scales 1.5 and 2, chosen scale 2, result
		// 960x1280, so startX is -120 and the layout is (-120, 0, 840, 1280).
		if (mFrameW > 0 && mFrameH > 0) {
			int mVideoWidth, mVideoHeight;
			// Width and height swap because the activity shows the camera rotated 90 degrees.
			mVideoWidth = preSize.height;
			mVideoHeight = preSize.width;

			float scaleX = (float) mFrameW / mVideoWidth;
			float scaleY = (float) mFrameH / mVideoHeight;
			float scale;
			// Taking the larger scale fills both sides of the frame and crops the longer side,
			// rather than leaving bars.
			if (scaleX > scaleY) {
				scale = scaleX;
			} else {
				scale = scaleY;
			}

			float resultW = mVideoWidth * scale;
			float resultH = mVideoHeight * scale;

			float startX = 0;
			float startY = 0;
			if (mFrameW / resultW < mFrameH / resultH) {
				if (mFrameW < resultW) {
					startX = -(resultW - mFrameW) / 2;
				} else {
					startX = (mFrameW - resultW) / 2;
				}

			} else {
				if (mFrameH < resultH) {
					startY = -(resultH - mFrameH) / 2;
				} else {
					startY = (mFrameH - resultH) / 2;
				}
			}
			this.layout((int) startX, (int) startY, (int) (startX + resultW),
					(int) (startY + resultH));
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		LogBabyShow.d(tag, "surfaceDestroyed()");
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		LogBabyShow.d(tag, "surfaceChanged()");
	}
}
