/*
 * Shows an album preview in a WebView and lets the user change page images and story text before
 * posting. The page comes from preview.html in the unzipped template folder, and its config.js is
 * read and rewritten through JsFileUtil. Crop and story-edit screens return through
 * onActivityResult, which updates the page list or config file and then reloads the WebView.
 * Pictures are shared with other screens through MainApplication's result list. Back deletes every
 * path in unUsedPicUrl, clears that list and returns to SelectModelActivity; Post hands the first
 * image, template id and config path to PostAlbumActivity.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyshow.JsFileUtil;
import com.mivaro.babeshow.core.babyshow.model.AlbumTemplate;
import com.mivaro.babeshow.core.babyshow.model.PageData;
import com.mivaro.babeshow.core.babyshow.model.TemplateBean;
import com.mivaro.babeshow.core.localalbum.activity.PostAlbumActivity;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.ImageCompress;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.webview.dao.JsCallJavaDao;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CreatAlbumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the crop screen; onActivityResult uses it to replace the image of the page
	 * stored in mEditPosition.
	 */
	public static final int ACTION_REQUEST_EDITIMAGE = 9;
	/**
	 * Path of the empty output file created before cropping. It is deleted and set to null when
	 * the crop is cancelled or returns code 32.
	 */
	private String mOutputFilePath;
	/**
	 * Page index saved when cropping starts, because the returned Intent is read without it; it
	 * indexes list.
	 */
	private int mEditPosition;
	private String mEditRatio, mEditTplId;
	private String filepath;
	private Dialog dialog;
	private Dialog postDialog;
	private String TAG = "CreatAlbumActivity";
	public static final String CONFIG_NAME = "config.js"; // 模版的配置文件名称
	private Thread previewYingjiThread;
	ArrayList<ImportImageItem> piclist;
	private ArrayList<ImportImageItem> resultList;
	TemplateBean mTemplateBean; // 影集预览
	private WebView webYingji;
	private TextView tvPost;
	/**
	 * Fallback index used if the story editor's result has no "storyindex" extra.
	 */
	private int storyindex;
	private String storytxt;
	/**
	 * Full path of config.js under the template's src folder, set in initView.
	 */
	private String jsFilePath;

	/**
	 * One entry per template page, built by initTempleData, so position i matches page i of the
	 * model list.
	 */
	ArrayList<ImportImageItem> list = new ArrayList<ImportImageItem>();
	private ViewGroup rootView;
	private AlbumTemplate.Template template;
	private Thread previewModelThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preview_model);
		getData();
		initView();
	}

	/**
	 * Saves page, ratio and template id before launching, since only mEditPosition is needed later
	 * to find the entry. The output file gets a timestamped name and is added to unUsedPicUrl, so
	 * leaving with Back deletes it even after a successful crop.
	 */
	public void startCropImageActivity(final String path, int page,
			String ratio, String tplId) {
		mEditPosition = page;
		mEditRatio = ratio;
		mEditTplId = tplId;
		Intent intent = new Intent(this,CropYjImageActivity.class);
		intent.putExtra("imageRatio", ratio);
		intent.putExtra("file_path", path);
		final File src = FileUtils
				.getEmptyFile("cropyj" + System.currentTimeMillis() + ".jpg");

		mOutputFilePath = src.getAbsolutePath();
		unUsedPicUrl.add(mOutputFilePath);
		intent.putExtra("extra_output", mOutputFilePath);
		this.startActivityForResult(intent, ACTION_REQUEST_EDITIMAGE);
	}

	/**
	 * Uses request code 50; the result branch acts only when the editor also returns result code
	 * 50.
	 */
	public void gotoEditstoryActivity(int index, String story) {
		Intent intent = new Intent(this,EditYJStoryActivity.class);
		storyindex = index;
		storytxt = story;
		intent.putExtra("storyindex", index);
		intent.putExtra("storytxt", story);
		this.startActivityForResult(intent, 50);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogBabyShow.d("back from jianqie");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Stores the saved crop path on the page entry and publishes the list to
			// MainApplication. It then calls readTemplateList and updateJsFile in the same order
			// initView uses, and reloads so the page shows the new image.
			case ACTION_REQUEST_EDITIMAGE:
				LogBabyShow.d(TAG + "===:" + mEditPosition);
				list.get(mEditPosition).setImage(
						data.getStringExtra("save_file_path"));

				MainApplication.getInstance().setResultList(list);
				LogBabyShow.d(data.getStringExtra("save_file_path"));
				JsFileUtil.readTemplateList(CreatAlbumActivity.this, jsFilePath);
				JsFileUtil.updateJsFile(jsFilePath);
				webYingji.reload();				
				break;
			}
		} else if (resultCode == RESULT_CANCELED || resultCode == 32)
		{
			// 取消或未修改时删除预先创建的输出文件
			switch (requestCode) {
			case ACTION_REQUEST_EDITIMAGE:
				if (mOutputFilePath != null) {
					FileUtils.deleteFileNoThrow(mOutputFilePath);
					mOutputFilePath = null;
				}
				break;
			}
		} else if (resultCode == 50) {
			switch (requestCode) {
			case 50:
				JsFileUtil.readTemplateList(CreatAlbumActivity.this, jsFilePath);
				String story = data.getStringExtra("storytxt");
				int index = data.getIntExtra("storyindex", storyindex);
				JsFileUtil.updateJsTXtFile(jsFilePath, index, story);
				webYingji.reload();
				break;
			}
		}
	}

	/**
	 * Takes the saved path from the Intent when there is one, keeps it in filepath and has the
	 * media scanner index it. The field is then set to null, so a second call with a null Intent
	 * does nothing.
	 */
	private void handleEditorImage(Intent data) {
		if (data != null) {
			mOutputFilePath = data.getStringExtra("save_file_path");
		}

		if (mOutputFilePath != null) {
			filepath = mOutputFilePath;
			updateMedia(mOutputFilePath);
			mOutputFilePath = null;
		}
	}

	/**
	 * Null MIME types and a null callback leave the scanner to infer the type and report nothing
	 * back.
	 */
	private void updateMedia(String filepath) {
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { filepath }, null, null);
	}

	/**
	 * 重新读取config.js文件
	 */
	void reloadWebView() {
		// Reads photo2/config.js from the image loader's disk cache directory and injects it into
		// index.html through insertJs2Html.
		String unzip_folder_path = ImageLoader.getInstance().getDiskCache()
				.getDirectory().getAbsolutePath();
		String filepath = unzip_folder_path + File.separator + "photo2/"
				+ CONFIG_NAME;
		String js = JsFileUtil.readNewJsFile(filepath);
		insertJs2Html(js);
	}

	private String tmpFile;

	/**
	 * 插入js代码到html中
	 * 
	 * @param js
	 *            待插入的js代码
	 */

	private void insertJs2Html(final String js) {
		final String unzip_folder_path = ImageLoader.getInstance()
				.getDiskCache().getDirectory().getAbsolutePath();
		String fileName = unzip_folder_path + File.separator
				+ "photo2/index.html";
		tmpFile = ImageLoader.getInstance().getDiskCache().getDirectory()
				.getAbsolutePath()
				+ "/photo2/tmp.html";
		InputStreamReader read = null;// 考虑到编码格式
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		FileWriter fw = null;
		// Collects the lines without separators; used only for the log line below.
		StringBuffer sbffer = new StringBuffer();
		try {
			read = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
			bufferedReader = new BufferedReader(read);

			File file = new File(tmpFile);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fw = new FileWriter(file);
			bufferedWriter = new BufferedWriter(fw);

			String lineTxt = null;
			while ((lineTxt = bufferedReader.readLine()) != null) {
				if (lineTxt.contains("{[$js$]}")) {
					lineTxt = lineTxt.replace("{[$js$]}", js);
				}
				sbffer.append(lineTxt);
				bufferedWriter.write(lineTxt);
				bufferedWriter.newLine();
			}
			Log.i("sbffer====", sbffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != read)
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (null != bufferedWriter)
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (null != bufferedReader)
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (null != fw)
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// The load goes through the Handler so the WebView call runs on the thread that created
		// the Handler.
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	/**
	 * Created as a field initializer, so it is bound to the looper of the thread constructing the
	 * activity. What 2 closes the progress dialog and loads an HTML string with the assets folder
	 * as base; what 3 loads the file in tmpFile.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String con = (String) msg.obj;
				webYingji.loadDataWithBaseURL("file:///android_asset/", con,
						"text/html;charset=UTF-8", "UTF-8", null);
			} else if (msg.what == 3) {
				webYingji.loadUrl("file://" + tmpFile);
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "编辑影集页面");
		// The thread compresses each selected picture to at most screen size and writes it into
		// the disk cache root under its own file name.
		previewYingjiThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long start_preview = System.currentTimeMillis();
				// 压缩bitmap并复制到指定目录
				for (int i = 0; i < piclist.size(); i++) {
					String fileName = piclist.get(i).getImage();
					// Keeps the text after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
					// A path with no '/' is kept whole, since -1 + 1 = 0. Two pictures with the
					// same name in different folders map to the same destination.
					fileName = fileName.substring(
							fileName.lastIndexOf("/") + 1, fileName.length());
					String tofilename = ImageLoader.getInstance()
							.getDiskCache().getDirectory().getAbsolutePath()
							+ "/" + fileName;
					Log.d("Preview", tofilename);
					File destFile = new File(tofilename);
					if (destFile.exists()) {
						destFile.delete();
					}
					try {
						destFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
					ImageCompress imageCompress = new ImageCompress(
							CreatAlbumActivity.this);
					options.filepath = piclist.get(i).getImage();
					options.destFile = destFile;
					options.maxWidth = getWindowManager().getDefaultDisplay()
							.getWidth();
					options.maxHeight = getWindowManager().getDefaultDisplay()
							.getHeight();
					imageCompress.compressFromPath(CreatAlbumActivity.this,
							options);
				}

				long endtime = System.currentTimeMillis();
				Log.e("Preview", "modelUsetime===" + (endtime - start_preview));
			}
		});
		// Posted to the WebView's queue so the page's appAudioPlay function is called on the UI
		// thread after the current work.
		webYingji.post(new Runnable() {
			@Override
			public void run() {
				webYingji.loadUrl("javascript:appAudioPlay()");
			}
		});

		webYingji.onResume();
		webYingji.resumeTimers();
	}

	/**
	 * Must run before initView, which reads the shared list, and before jumpToPostAlbum uses
	 * template.
	 */
	private void getData() {
		template = MainApplication.getInstance().getTemplate();
		piclist = MainApplication.getInstance().getResultList();
	}

	private void initView() {
		tvPost = (TextView) findViewById(R.id.tv_post);
		rootView = (ViewGroup) findViewById(R.id.root);

		findViewById(R.id.img_back).setOnClickListener(this);
		tvPost.setOnClickListener(this);

		webYingji = (WebView) findViewById(R.id.web_previewmodel);
		WebSettings webSettings = webYingji.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webYingji.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url); // 这里使用到默认处理(即:使用Webview加载)
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		
		//关闭硬件加速
		if(MainApplication.getInstance().isCloseHardWareAcceleration()){
			webYingji.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Page script can call JsCallJavaDao methods under the name SNNativeClient.
		webYingji.addJavascriptInterface(
				new JsCallJavaDao(this), "SNNativeClient");

		// The "unzip_folder_path" preference falls back to the disk cache directory. For example,
		// "/cache" gives "/cache/src/config.js".
		jsFilePath = MainApplication
				.getInstance()
				.getPrefs()
				.getString(
						"unzip_folder_path",
						ImageLoader.getInstance().getDiskCache().getDirectory()
								.getAbsolutePath())
				+ File.separator + "src" + File.separator + CONFIG_NAME;
		LogBabyShow.d("readTemplateList=" + jsFilePath);
		// mTemplateBean must be set here before initTempleData walks its model list.
		mTemplateBean = JsFileUtil.readTemplateList(this, jsFilePath);

		JsFileUtil.updateJsFile(jsFilePath);
		// Replaces tmpFile; "?edit" is appended to the file path and passed as the query of the
		// file URL.
		tmpFile = MainApplication
				.getInstance()
				.getPrefs()
				.getString(
						"unzip_folder_path",
						ImageLoader.getInstance().getDiskCache().getDirectory()
								.getAbsolutePath())
				+ File.separator + "preview.html?edit";
		webYingji.loadUrl("file://" + tmpFile);
		initTempleData();
		initPreTempleData();
	}

	/**
	 * Appends one item per PageData holding its src, keeping page order so crop results can be
	 * indexed by page number.
	 */
	private void initTempleData() {
		ArrayList<PageData> pageDateList;
		pageDateList = mTemplateBean.getModellist();
		ImportImageItem templebean;
		for (PageData mPageData : pageDateList) {
			templebean = new ImportImageItem();
			templebean.setImage(mPageData.getSrc());
			list.add(templebean);
		}
	}

	public WebView getWebView() {
		return webYingji;
	}

	private List<String> unUsedPicUrl = new ArrayList<String>();

	/**
	 * Adds every image path from the shared result list to unUsedPicUrl, so those files are
	 * deleted too when the user backs out.
	 */
	private void initPreTempleData() {
		ArrayList<ImportImageItem> iiil = MainApplication.getInstance()
				.getResultList();
		int size = iiil.size();
		for (int i = 0; i < size; i++) {
			ImportImageItem iiii = iiil.get(i);
			unUsedPicUrl.add(iiii.getImage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key does the same as the back button: delete pending files, clear the shared list
		// and return to template selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancleYJ();
			Intent homeitent = new Intent(this,SelectModelActivity.class);
			MainApplication.getInstance().setResultList(
					new ArrayList<ImportImageItem>());
			startActivity(homeitent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void cancleYJ() {
		int size = unUsedPicUrl.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				String url = unUsedPicUrl.get(i);
				url = url.replace("file://", "");
				FileUtils.deleteFileNoThrow(url);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			cancleYJ();
			Intent homeitent = new Intent(this,SelectModelActivity.class);
			MainApplication.getInstance().setResultList(
					new ArrayList<ImportImageItem>());
			startActivity(homeitent);
			finish();
			break;
		case R.id.tv_post:
			jumpToPostAlbum();
			break;
		}
	}

	private void jumpToPostAlbum() {
		Intent intent = new Intent(this,PostAlbumActivity.class);
		// Re-reads the shared list so the cover reflects the latest crops. get(0) throws if the
		// list is empty.
		piclist = MainApplication.getInstance().getResultList();

		String firsturl = piclist.get(0).getImage();
		LogBabyShow.d("first7777777777777=" + firsturl);
		intent.putExtra("firstLocalYJUrl", firsturl);
		intent.putExtra("templeId", template.getTpl_id());
		intent.putExtra("jsFilePath", jsFilePath);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "编辑影集页面");
		// The pause call is queued before onPause, so the page stops audio. pauseTimers affects
		// every WebView in the process, not just this one.
		webYingji.post(new Runnable() {
			@Override
			public void run() {
				webYingji.loadUrl("javascript:appAudioPause()");
			}
		});
		webYingji.onPause();

		super.onPause();
		webYingji.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		// Child views are removed before destroy so the WebView is released with nothing attached.
		super.onDestroy();
		webYingji.removeAllViews();
		webYingji.destroy();
	}

	@Override
	protected void onStop() {
		// Pauses the WebView again here, after onPause has already paused it.
		webYingji.onPause();
		super.onStop();
	}

}
