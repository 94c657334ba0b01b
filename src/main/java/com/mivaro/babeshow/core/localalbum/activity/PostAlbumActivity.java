/*
 * Screen where the user writes a short story of up to 40 characters for an album whose first image
 * is shown as a preview. Posting hands the template id, script path and story to
 * ReleaseAlbumService. It then broadcasts that the upload has started, asks the selection screens
 * to close, and returns to SelectModelActivity. The inputs come from intent extras that are read
 * once in onCreate.
 */
package com.mivaro.babeshow.core.localalbum.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.babyshow.Service.ReleaseAlbumService;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;

public class PostAlbumActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgBack;

	private ImportImageView imgPostphoto;

	private TextView tvPost, txtnumview;

	private EditText etStory;

	private String picStroy, photoUrl, templeId, jsFilePath;

	private View mparentview;

	private Bitmap mainBitmap;

	public static final int ACTION_REQUEST_EDITIMAGE = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_album);
		// initView must run before getData, because getData loads the preview into imgPostphoto,
		// which is looked up here.
		initView();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "发布影集图页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "发布影集页");
	}

	private void getData() {
		photoUrl = getIntent().getStringExtra("firstLocalYJUrl");
		templeId = getIntent().getStringExtra("templeId");
		jsFilePath = getIntent().getStringExtra("jsFilePath");

		if (!photoUrl.startsWith("file://")) {
			ImageLoader.getInstance().displayImage(
					"file://" + photoUrl, imgPostphoto);
		} else {
			ImageLoader.getInstance().displayImage(photoUrl, imgPostphoto);
		}
	}

	private int imageWidth, imageHeight;

	private Dialog dialog;

	private void initView() {
		dialog = getLoadingDialog(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Two thirds of the screen size: a 1080 px wide screen gives 720.
		imageWidth = (int) ((float) dm.widthPixels / 1.5);
		imageHeight = (int) ((float) dm.heightPixels / 1.5);
		mparentview = findViewById(R.id.parent_view);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgPostphoto = (ImportImageView) findViewById(R.id.img_postphoto);
		tvPost = (TextView) findViewById(R.id.tv_post);
		etStory = (EditText) findViewById(R.id.et_story);
		txtnumview = (TextView) findViewById(R.id.tv_num);
		tvPost.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		// Tapping the background goes through onClick to closeKeyboard.
		mparentview.setOnClickListener(this);

		etStory.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String sd = s.toString().trim();
				// Warns on every edit once the trimmed text reaches 40 characters, including
				// exactly 40. Posting rejects only lengths over 40.
				if (sd.length() >= 40) {
					displayToast("最多支持40个字哦，请调整一下吧！");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter uses the untrimmed length, so spaces count: " ab " shows 4/40.
				String numString = etStory.getText().toString();
				txtnumview.setText(numString.length() + "/40");
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateMedia(String file) {
		// Asks the system media scanner to index the given file path, with no MIME type and no
		// completion callback.
		MediaScannerConnection.scanFile(this.getApplicationContext(),
				new String[] { file }, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.parent_view:
			closeKeyboard();
			break;
		case R.id.tv_post:
			picStroy = etStory.getText().toString().trim();
			// Checks the trimmed length, so surrounding spaces can push the counter past 40
			// without blocking the post.
			if (picStroy.length() > 40) {
				displayToast("最多支持40个字哦，请调整一下吧！");
				return;
			}

			startReleaseAlbumService();

			break;
		default:
			break;
		}
	}

	// ------------------------关闭键盘---------------------------------//
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(
					getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * 启动上传影集的service
	 */
	private void startReleaseAlbumService() {

		// The service gets only the template id, script path and comment. The preview URL travels
		// only in the broadcast below.
		Intent intent = new Intent(this, ReleaseAlbumService.class);

		intent.putExtra("templeId", templeId);
		intent.putExtra("jsFilePath", jsFilePath);
		intent.putExtra("albumComment", picStroy);
		startService(intent);

		// Three broadcasts follow: one announces the upload start with the preview URL, and two
		// ask the directory and photo selection screens to close.
		Intent showuploadyjIntent = new Intent();
		showuploadyjIntent
				.setAction("broadcast_startupload_createalbum");
		showuploadyjIntent.putExtra("uploadAlbumstatus", "start");// 告知开始上传了
		showuploadyjIntent.putExtra("firstLocalYJUrl", photoUrl);
		sendBroadcast(showuploadyjIntent);
		// 关闭页面
		Intent intentClose = new Intent();
		intentClose
				.setAction("close_select_diractivity");
		sendBroadcast(intentClose);

		Intent intentclosephoto = new Intent();
		intentclosephoto
				.setAction("close_select_photoactivity");
		sendBroadcast(intentclosephoto);

		Intent homepageIntent = new Intent(this, SelectModelActivity.class);
		// If SelectModelActivity is already in the task, the activities above it are cleared, so
		// the user lands back on it.
		homepageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homepageIntent);

		this.finish();

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
