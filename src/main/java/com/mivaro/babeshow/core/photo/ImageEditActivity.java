/*
 * Screen that lets the user take or pick a photo, previews it, sends it to an image editor, and
 * queues gallery picks for upload. Button clicks start TakePhotoActivity, SelectPictureActivity or
 * EditImageActivity; onActivityResult sends each successful result to a handler that updates the
 * current `path`, decodes a preview off the main thread and, for gallery picks, adds an UploadBean
 * to uploadFileList. The stickers button hands that list to UploadService and starts
 * CheckUploadNetService. An UploadController bound to the upload view is loaded during setup and
 * closed in onDestroy.
 */
package com.mivaro.babeshow.core.photo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageLoader;
import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.editimage.EditImageActivity;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.photo.fileupload.NetWorkUtils;
import com.mivaro.babeshow.core.photo.fileupload.UploadController;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.UITool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.picturechooser.SelectPictureActivity;

public class ImageEditActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult handles only the first three, so
	 * a result for ACTION_STICKERS_IMAGE is ignored here.
	 */
	public static final int SELECT_GALLERY_IMAGE_CODE = 7;
	public static final int TAKE_PHOTO_CODE = 8;
	public static final int ACTION_REQUEST_EDITIMAGE = 9;
	public static final int ACTION_STICKERS_IMAGE = 10;
	private View takePhoto;
	private View openAblum;
	private ImageView imgView;
	/**
	 * Null while a preview is decoding and set only after a decode succeeds, so a non-null value
	 * means the shown bitmap came from this URI.
	 */
	public Uri mImageUri;
	private ImageEditActivity context;
	/**
	 * Upper bounds for decoded previews, set once in initView from the screen size.
	 */
	private int imageWidth, imageHeight;
	private View editImage;
	public String mOutputFilePath;
	private Bitmap mainBitmap;
	private String mSessionId;
	private String mApiKey;
	private static final String API_SECRET = "XXXXX";
	private View stickersImage;
	/**
	 * Path of the image currently being worked on; the editor reads it, and after editing it
	 * points to the edited copy.
	 */
	private String path;
	// 上传文件队列
	private List<UploadBean> uploadFileList = new ArrayList<UploadBean>();
    private DatabaseService dbService;
    
    private TextView filesText;
    private View uploadView;
    private UploadController mUploadController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takephoto);
		initView();
	}

	private void initView() {
		context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Previews are decoded at two thirds of the screen size, for example 1080 x 1920 pixels
		// gives a bound of 720 x 1280.
		imageWidth = (int) (dm.widthPixels / 1.5);
		imageHeight = (int) (dm.heightPixels / 1.5);
		this.dbService = new DatabaseService(this);
		imgView = (ImageView) findViewById(R.id.img);
		takePhoto = findViewById(R.id.take_photo);
		openAblum = findViewById(R.id.select_ablum);
		editImage = findViewById(R.id.edit_image);
		filesText = (TextView)findViewById(R.id.files);
		takePhoto.setOnClickListener(new TakePhotoClick());
		openAblum.setOnClickListener(new SelectClick());
		editImage.setOnClickListener(new EditImageClick());

		Bitmap bitDefault = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_default);
		imgView.setImageBitmap(bitDefault);

		stickersImage = findViewById(R.id.stickers_image);
		stickersImage.setOnClickListener(new StickersClick());
		
		// The controller is given the upload view and loaded here, and closed in onDestroy, so it
		// lives exactly as long as the activity.
		mUploadController=new UploadController(context, findViewById(R.id.upload_view));
		mUploadController.load();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.mUploadController!=null){
			this.mUploadController.close();
		}
	}

	private final class StickersClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
            // Each click hands the queued list to UploadService and starts a new list, so earlier
            // picks are not sent again on the next click.
            Intent uploadIntent = new Intent(context,UploadService.class);
            UploadData fileData =  new UploadData();
            fileData.setFileList(uploadFileList);
            uploadIntent.putExtra("file_data", fileData);
            context.startService(uploadIntent);
            uploadFileList = new ArrayList<UploadBean>();
            //开启服务检查网络
            Intent checkNetIntent = new Intent(context,CheckUploadNetService.class);
            // orgNetIsWifi records whether the device was on Wi-Fi at the moment the upload was
            // started.
            checkNetIntent.putExtra("type", 1);
            checkNetIntent.putExtra("orgNetIsWifi", NetWorkUtils.isWifi(context));
            context.startService(checkNetIntent);
		}
	}

	private final class TakePhotoClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ImageEditActivity.this,
					TakePhotoActivity.class);
			// The result comes back with TAKE_PHOTO_CODE and is read by handleDataFromCamera from
			// the "imgPath" extra.
			UITool.openWindowForResult(ImageEditActivity.this, intent,
					TAKE_PHOTO_CODE);
		}

	}

	private final class EditImageClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(ImageEditActivity.this,
					EditImageActivity.class);
			// path is null if nothing has been taken or picked yet, and the editor receives it
			// unchanged.
			it.putExtra("file_path", path);
			// A new output name is made on each click from "tietu" plus the current milliseconds,
			// so earlier edits are not overwritten; the editor reports the saved file back under
			// "save_file_path".
			it.putExtra(
					"extra_output",
					FileUtils.getEmptyFile(
							"tietu" + System.currentTimeMillis() + ".jpg")
							.getAbsolutePath());
			startActivityForResult(it, ACTION_REQUEST_EDITIMAGE);
		}
	}

	private final class SelectClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The picker returns "imgPath", "dateTaken" as text and "imageSize" as a long, which
			// handleSelectFromAblum reads.
			startActivityForResult(new Intent(ImageEditActivity.this,
					SelectPictureActivity.class), SELECT_GALLERY_IMAGE_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so cancelled or failed results from any of the screens are
		// ignored.
		if (resultCode == -1) {
			switch (requestCode) {
			case SELECT_GALLERY_IMAGE_CODE:// 从相册选择返回
				handleSelectFromAblum(data);
				break;
			case TAKE_PHOTO_CODE:// 拍照返回
				handleDataFromCamera(data);
				break;
			case ACTION_REQUEST_EDITIMAGE:// 图片编辑返回
				handleEditorImage(data);
				break;
			}
		}
	}

	/**
	 * 图片编辑返回
	 */
	private void handleEditorImage(Intent data) {
		// The edited file is handed to the media scanner so the system gallery can list it.
		updateMedia(data.getStringExtra("save_file_path"));
		// The edited image is previewed from the path the editor returns, and its queued item
		// uploads that file instead of the picked one.
		String newFilePath = data.getStringExtra("save_file_path");
		// This match uses the old path, so the loop has to run before path is reassigned below; if
		// the order were swapped, no queued item would be updated.
		for (UploadBean bean : uploadFileList) {
			if (bean.getFilepath().equals(path)) bean.setFilepath(newFilePath);
		}
		path = newFilePath;
		LoadImageTask loadTask = new LoadImageTask();
		loadTask.execute(newFilePath);
	}

	
	/**
	 * 拍照返回
	 */
	private void handleDataFromCamera(Intent data) {
		String filepath = data.getStringExtra("imgPath");
		// A photo taken here is only previewed and becomes the editor's input; unlike a gallery
		// pick, it is not added to the upload queue.
		path = filepath;
		loadAsync(Uri.parse(filepath));
	}

	/**
	 * 图库选择返回
	 */
	private void handleSelectFromAblum(Intent data) {
		String filepath = data.getStringExtra("imgPath");
		path = filepath;
		// Long.parseLong throws NumberFormatException if the picker leaves out "dateTaken" or
		// sends non-numeric text, so this handler depends on that extra being present.
		long dateTaken = Long.parseLong(data.getStringExtra("dateTaken"));
		long imageSize = data.getLongExtra("imageSize", 0);
		loadAsync(Uri.parse(filepath));
		
		//收集上传文件
		UploadBean bean = new UploadBean();
        bean.setFilepath(filepath);
        bean.setOrgSize(imageSize);
        bean.setDateTaken(dateTaken);
        // The family id comes from the user's current family at the time of the pick, not at the
        // time of upload.
        bean.setFamilyId(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
        // picType 1 is the same value FindImageHelper gives to images.
        bean.setPicType(1);
        uploadFileList.add(bean);
        
        // The file list text is rebuilt from the whole queue on each pick, one path per line, so
        // it always matches uploadFileList.
        StringBuffer sb = new StringBuffer();
        for(int i = 0;i<uploadFileList.size();i++){
            sb.append(uploadFileList.get(i).getFilepath()+"\n");
        }
        this.filesText.setText(sb.toString());
	}

	private void updateMedia(String updatedFilePath) {
		// Null MIME types and a null callback: the scan runs in the background and nothing waits
		// for it.
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { updatedFilePath }, null, null);
	}

	private void deleteSession(final String session_id) {
		final Uri uri = FeatherContentProvider.SessionsDbColumns
				.getContentUri(session_id);
		getContentResolver().delete(uri, null, null);
	}

	/**
	 * 更新照片预览
	 */
	private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		private Dialog loadDialog;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Decoding happens on the background thread, bounded by the preview size from
			// initView, so large photos are subsampled before reaching the view.
			return BitmapUtils.getSampledBitmap(params[0], imageWidth,
					imageHeight);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
		}

		@Override
		protected void onCancelled(Bitmap result) {
			super.onCancelled(result);
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is not cancelable; it is dismissed in onPostExecute or in either
			// onCancelled overload.
			loadDialog = BaseActivity.getLoadingDialog(
					ImageEditActivity.this, "载入图片中...", false);
			loadDialog.show();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// The previous preview bitmap is recycled before the new one replaces it, to free its
			// pixel memory at once.
			if (mainBitmap != null) {
				mainBitmap.recycle();
				mainBitmap = null;
				System.gc();
			}
			mainBitmap = result;
			imgView.setImageBitmap(mainBitmap);
		}
	}

	private File getNextFileName() {
		File mGalleryFolder = FileUtils.createFolders();
		// Returns null if the folder cannot be created or does not exist; otherwise a file name
		// based on the current milliseconds, which is not yet created on disk.
		if (mGalleryFolder != null) {
			if (mGalleryFolder.exists()) {
				final File file = new File(mGalleryFolder, "imgedit_"
						+ System.currentTimeMillis() + ".jpg");
				return file;
			}
		}
		return null;
	}

	/**
	 * 异步载入图片
	 */
	private void loadAsync(final Uri uri) {
		// The bitmap currently shown is recycled before the view is cleared, so its memory is
		// freed before the next decode starts.
		final Drawable toRecycle = imgView.getDrawable();

		if (null != toRecycle) {
			if (toRecycle instanceof BitmapDrawable) {
				if (null != ((BitmapDrawable) imgView.getDrawable()).getBitmap()) {
					((BitmapDrawable) imgView.getDrawable()).getBitmap()
							.recycle();
				}
			}
		}
		imgView.setImageDrawable(null);
		// Cleared so that mImageUri stays null unless the new decode succeeds.
		mImageUri = null;

		final DownloadAsync task = new DownloadAsync();
		task.execute(uri);
	}

	private final class DownloadAsync extends AsyncTask<Uri, Void, Bitmap>
			implements DialogInterface.OnCancelListener {
		private Uri mUri;
		ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(context);
			mProgress.setIndeterminate(true);
			// The dialog can be cancelled; onCancel then cancels the task, so onPostExecute does
			// not run and the view stays empty.
			mProgress.setCancelable(true);
			mProgress.setMessage("载入图片中");
			mProgress.setOnCancelListener(this);
			if (mProgress.getWindow() != null) {
				if (mProgress.isShowing())
					mProgress.dismiss();
			}
			if (mProgress != null) {
				mProgress.show();
			}
		}

		@Override
		protected Bitmap doInBackground(Uri... params) {
			mUri = params[0];
			// sizes is filled by the decoder but not read afterwards; only the returned bitmap is
			// used.
			final ImageLoader.ImageSizes sizes = new ImageLoader.ImageSizes();
			return DecodeUtils.decode(context, mUri, imageWidth, imageHeight,
					sizes);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			if (mProgress.getWindow() != null) {
				if (mProgress.isShowing())
					mProgress.dismiss();
			}
			if (result != null) {
				setImageURI(mUri, result);
			} else {
				// On a failed decode the view stays empty and mImageUri stays null; duration 0 is
				// Toast.LENGTH_SHORT.
				Toast.makeText(context, "载入图片失败 " + mUri, 0).show();
			}
		}

		@Override
		public void onCancel(final DialogInterface dialog) {
			cancel(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * 设置ImageView图片
	 */
	private boolean setImageURI(final Uri uri, final Bitmap bitmap) {
		Log.d("image", "image size: " + bitmap.getWidth() + "x"
				+ bitmap.getHeight());
		imgView.setImageBitmap(bitmap);
		// Clearing the background leaves only the decoded bitmap visible.
		imgView.setBackgroundDrawable(null);
		mImageUri = uri;

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one in onPause so the analytics service pairs start
		// and end.
		StatService.onPageStart(this, "图片编辑");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "图片编辑");
	}
}
