/*
 * Scans invite QR codes through the camera preview and passes a recognised invite to the login
 * check. The camera opens in onResume, and its preview starts once both the camera and the surface
 * exist. Each preview frame goes to a background thread that runs the shared reader, and the text
 * comes back on the main thread to handleResult. mDecoding keeps one frame decoding at a time, and
 * mHandled stops scanning for good once an invite is passed on, so the camera is not reopened;
 * onPause always releases it.
 */
package com.mivaro.babeshow.core.family.activity;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.core.Logon.dao.LoginDao;
import com.mivaro.babeshow.utils.FunctionUtil;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码加入：相机预览里识别邀请二维码（家庭的邀请二维码见 QrcodeActivity，内容为邀请链接），
 * 识别到后按邀请链接的规则取出加入类型和邀请码（与 WapEntryActivity 相同），
 * 交给 LoginDao.TestIsLogin：已登录则进入加入家庭/圈子页，未登录则带着邀请码去登录；之后本页关闭。
 */
public class ScanJoinActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder mHolder;
	/**
	 * Null whenever the camera is closed; openCamera and releaseCamera use it as the open flag.
	 */
	private Camera mCamera;
	private final MultiFormatReader mReader = new MultiFormatReader();
	/** 后台正在识别一帧 */
	private volatile boolean mDecoding = false;
	/** 已识别出邀请码并交出，不再识别 */
	private boolean mHandled = false;
	/** 上次认出但不是邀请码的文字，同一个码只提示一次 */
	private String mLastRejected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hints allow QR codes only and ask for harder searching; decodeWithState below keeps
		// these hints for every frame instead of resetting them.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader.setHints(hints);

		float density = getResources().getDisplayMetrics().density;
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		SurfaceView preview = new SurfaceView(this);
		root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mHolder = preview.getHolder();
		mHolder.addCallback(this);

		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setPadding((int) (12 * density), (int) (12 * density), (int) (12 * density), (int) (12 * density));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

		TextView hint = new TextView(this);
		hint.setText("将邀请二维码放入取景框内，即可自动扫描");
		hint.setTextColor(Color.WHITE);
		hint.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		hintParams.bottomMargin = (int) (48 * density);
		root.addView(hint, hintParams);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "扫码加入");
		if (!mHandled) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "扫码加入");
		// Released on every pause; onResume opens it again unless an invite was already taken.
		releaseCamera();
	}

	/**
	 * @return 二维码的文字，没认出时为 null
	 */
	private String decode(LuminanceSource source) {
		// Each frame is decoded on its own thread, so the lock lets only one thread use the reader
		// at a time; reset in finally runs whether or not a code was found.
		synchronized (mReader) {
			try {
				Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				return result.getText();
			} catch (ReaderException e) {
				return null;
			} finally {
				mReader.reset();
			}
		}
	}

	/**
	 * 按邀请链接的规则处理扫出的文字：最后一个 $ 之后按 & 分开，得到加入类型和邀请码。
	 */
	private boolean handleResult(String text) {
		// Results still queued after an invite was taken are ignored.
		if (text == null || mHandled) {
			return false;
		}
		String[] invite = null;
		try {
			// Without a $, lastIndexOf gives -1 and the whole text is parsed.
			String url = text.substring(text.lastIndexOf("$") + 1);
			invite = FunctionUtil.toInviteUse(FunctionUtil.StringAnalyTical(url, "&"));
		} catch (Exception e) {
			invite = null;
		}
		// A usable invite has exactly two parts: the join type, then the invite code.
		if (invite == null || invite.length != 2) {
			// Only a new wrong text shows the toast, so the same wrong code held in view does not
			// toast on every frame.
			if (!text.equals(mLastRejected)) {
				mLastRejected = text;
				Toast.makeText(this, "不是有效的邀请二维码", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		// Set before the camera is released, so any frame result still arriving is dropped at the
		// check above.
		mHandled = true;
		releaseCamera();
		// 已登录时打开加入家庭/圈子页，否则带邀请码去登录；有答复后本页关闭
		new LoginDao().TestIsLogin(invite[0], invite[1], this);
		return true;
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			// A thrown RuntimeException and a null result both end in the same toast.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		mCamera.setDisplayOrientation(90);
		startPreview();
	}

	private void startPreview() {
		// Runs from openCamera and from surfaceCreated; whichever comes second finds the camera
		// and the surface both ready and starts the preview.
		if (mCamera == null || mHolder.getSurface() == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "相机预览失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Frames that arrive while another frame is decoding are dropped, not queued.
		if (mDecoding || mHandled || data == null) {
			return;
		}
		Camera.Size size;
		try {
			size = camera.getParameters().getPreviewSize();
		} catch (RuntimeException e) {
			return;
		}
		final int width = size.width;
		final int height = size.height;
		// Cleared only on the main thread after the result is handled, so two decodes never
		// overlap.
		mDecoding = true;
		// 识别放在后台线程，认出后回到主线程交给加入流程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The whole frame is used; its first width*height bytes are the luminance plane,
				// e.g. 921600 bytes for a 1280 by 720 preview.
				final String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
						false));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDecoding = false;
						if (text != null) {
							handleResult(text);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// Only stops the preview; onPause releases the camera.
			mCamera.stopPreview();
		}
	}
}
