/*
 * An Android screen that lets the user post one photo with a caption of up to 40 characters. On
 * first creation it takes an image path from the launching intent, or else from the app's shared
 * selection list. It shows a downsampled preview of that image in the background and at once opens
 * EditImageActivity on it; the path the editor returns becomes the file to upload. Posting uploads
 * that file through UpdateFileTask, then sends the returned URL, the caption, the size and the
 * family id to addPic.do. A "0" reply opens PostResultActivity. Leaving deletes both the edited
 * output and the source file, and the three paths are saved across recreation.
 */
package com.mivaro.babeshow.core.localalbum.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.ui.ImportImageView;
import com.mivaro.babeshow.core.babyinfo.UpdateFileTask;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.editimage.EditImageActivity;
import com.mivaro.babeshow.core.localalbum.model.AddPic;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * @类描述: 发布趣图
 */
public class PostPhotoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for the editor; onActivityResult only acts on results carrying it.
     */
    public static final int ACTION_REQUEST_EDITIMAGE = 9;
    /**
     * Set only from the editor's output (or restored state); the post button does nothing while
     * this is empty, so a post needs a finished edit.
     */
    private String filepath;//要上传的图片文件
    private String id;
    private TextView txtnumview;//字数控制
    private View mparentview;//跟布局
    /**
     * First the empty file the editor is asked to write to, then the path the editor reports;
     * deleted on cancel, on back and on result 52.
     */
    private String mOutputFilePath;//图片输出路径

    private ImageView imgBack;        // 返回上一页
    private ImportImageView imgPostphoto;//显示图片
    private TextView tvPost;           // 提交按钮
    private EditText etStory;        // 描述
    /**
     * Preview decode bounds, two thirds of the screen size; for example a 1080x1920 screen gives
     * 720x1280.
     */
    private int imageWidth, imageHeight;
    /**
     * Source image path, from the intent or the selection list; deleted as well when the user
     * leaves without posting.
     */
    private String photoUrl;
    /**
     * Bitmap currently shown in the preview; LoadImageTask recycles it before putting a new one in
     * its place.
     */
    private Bitmap mainBitmap;// 原始图片
    private Boolean isFromQutu;
    // Loading
    private Dialog dialog;
    /**
     * Trimmed caption captured when post is tapped; addPic sends it as picComment.
     */
    private String picStroy;//故事

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_post_photo);
        initView();
        // Saved state holding photoUrl means the activity was recreated, so only the preview is
        // reloaded (edited file if present, else the source) and the editor is not opened again.
        if (arg0 != null && arg0.getString("photoUrl") != null) {
            photoUrl = arg0.getString("photoUrl");
            mOutputFilePath = arg0.getString("extra_output");
            filepath = arg0.getString("filepath");
            LoadImageTask task = new LoadImageTask();
            task.execute(filepath != null ? filepath : photoUrl);
        } else {
            // getData must run first because startEditImageActivity reads the photoUrl it sets.
            getData();
            startEditImageActivity(photoUrl);// 编辑图片
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putString("photoUrl", photoUrl);
        outState.putString("extra_output", mOutputFilePath);
        outState.putString("filepath", filepath);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name, so page time is counted per
        // visible session.
        StatService.onPageStart(this,"发布趣图页");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"发布趣图页");
    }
    private void getData() {
        String filePath = getIntent().getStringExtra("path");
        if(TextUtils.isEmpty(filePath)){
            // Without a "path" extra, the first selected item is used; this assumes the shared
            // list holds at least one item.
            ImportImageItem imageItem = MainApplication.getInstance().getResultList().get(0);
            // 得到选取图片的路径
            photoUrl = imageItem.getImage();
            // The shared selection is replaced by an empty list once read, so a later launch
            // without a path finds nothing left.
            MainApplication.getInstance().setResultList(new ArrayList<>());

        }else {
            photoUrl = filePath;
        }
        // The source preview loads while the editor is being opened on top.
        LoadImageTask task = new LoadImageTask();
        task.execute(photoUrl);
    }


    private void initView() {
        dialog = getLoadingDialog(this);// 加载框
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imageWidth = (int) (dm.widthPixels / 1.5);
        imageHeight = (int) (dm.heightPixels / 1.5);
        mparentview = findViewById(R.id.parent_view);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgPostphoto = (ImportImageView) findViewById(R.id.img_postphoto);//显示图片
        tvPost = (TextView) findViewById(R.id.tv_post);
        etStory = (EditText) findViewById(R.id.et_story);
        txtnumview = (TextView) findViewById(R.id.tv_num);
        tvPost.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        mparentview.setOnClickListener(this);
        etStory.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String trim = s.toString().trim();
                // Warns at 40 or more trimmed characters but does not stop typing; the real limit
                // is checked on post, where exactly 40 is still allowed.
                if ( trim.length() >=40) {
                    displayToast("最多支持40个字哦，请调整一下吧！");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = etStory.getText().toString();
                // The counter shows untrimmed length, so leading or trailing spaces count here but
                // not in the limit checks.
                txtnumview.setText(content.length()+"/40");
            }

        });
    }


    private void startEditImageActivity(String path) {

        // 图片编辑
        Intent it = new Intent(PostPhotoActivity.this, EditImageActivity.class);
        it.putExtra("file_path", path);
        // A timestamped name gives each editing session its own output file.
        final File outputFile = FileUtils.getEmptyFile("tietu" + System.currentTimeMillis() + ".jpg");
        mOutputFilePath = outputFile.getAbsolutePath();
        it.putExtra("extra_output", mOutputFilePath);
        // Passes on this screen's own isFromQutu extra, false when absent.
        it.putExtra("isFromQutu", getIntent().getBooleanExtra("isFromQutu",false));
        startActivityForResult(it, ACTION_REQUEST_EDITIMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 52 is neither OK nor CANCELED, so it falls through both branches to the
        // check below.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case ACTION_REQUEST_EDITIMAGE:
                    handleEditorImage(data);
                    break;
                default:
                    break;
            }
        } else if (RESULT_CANCELED == resultCode) {
            switch (requestCode) {
                case ACTION_REQUEST_EDITIMAGE:
                    // 图片编辑取消之后退出
                    if(mOutputFilePath!=null){
                        FileUtils.deleteFileNoThrow(mOutputFilePath);
                        mOutputFilePath = null;
                    }
                    if(photoUrl != null){
                        FileUtils.deleteFileNoThrow(photoUrl);
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
        // Result 52 from the editor is passed on to this screen's caller with the same cleanup as
        // cancel.
        if(resultCode == 52){
            setResult(52);
            if(mOutputFilePath!=null){
                FileUtils.deleteFileNoThrow(mOutputFilePath);
                mOutputFilePath = null;
            }
            if(photoUrl != null){
                FileUtils.deleteFileNoThrow(photoUrl);
            }
            finish();
        }
    }

    //编辑后的图片
    private void handleEditorImage(Intent data) {
        if (null != data) {
            // The editor's reported save path overrides the requested one; with no data the
            // requested path is kept.
            mOutputFilePath = data.getStringExtra("save_file_path");
        }
        if (mOutputFilePath != null) {
            filepath = mOutputFilePath;
            // 更新媒体库
            updateMedia(mOutputFilePath);
            LoadImageTask task = new LoadImageTask();
            task.execute(mOutputFilePath);
        }
    }

    /**
     * @param filepath2 <br/>
     *                  功能描述: 更新媒体库<br/>
     */
    private void updateMedia(String filepath2) {

        // No MIME types and no callback are given, so the scan runs without telling this screen
        // when it ends.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                filepath2
        }, null, null);
    }
    //处理不同的点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:// 返回
                // Unlike the hardware back in onBackPressed, this button also returns result 52 to
                // the caller.
                if(mOutputFilePath!=null){
                    FileUtils.deleteFileNoThrow(mOutputFilePath);
                    mOutputFilePath = null;
                }
                if(photoUrl != null){
                    FileUtils.deleteFileNoThrow(photoUrl);
                }
                setResult(52);
                finish();
                break;
            case R.id.parent_view://关闭输入法
                closeKeyboard();
                break;
            case R.id.tv_post:// 发布
                picStroy = etStory.getText().toString().trim();
                // Checks the trimmed caption; over 40 only shows the toast and nothing is sent.
                if(picStroy.length() > 40){
                    displayToast("最多支持40个字哦，请调整一下吧！");
                }else {
                    if (!TextUtils.isEmpty(filepath)) {

                        if (dialog != null) {
                            dialog.show();
                        }

                        // The same request object is later handed to addPic, which reads its
                        // picWidth and picHeight.
                        final GetFileUrlReq mFileUrlReq = new GetFileUrlReq(false, filepath);
                        // 上传编辑后的图片
                        UpdateFileTask updateFileTask = new UpdateFileTask(mFileUrlReq,
                                new UpdateFileTask.UploadListenner() {

                                    @Override
                                    public void uploadSuccess(String url) {
                                        id = url;
                                        // The loading dialog stays open until AddPicHander handles
                                        // the reply.
                                        addPic(url, mFileUrlReq);
                                    }

                                    @Override
                                    public void uploadFail(String returnMsg) {
                                        displayToast(returnMsg);
                                        if (PostPhotoActivity.this.dialog != null && PostPhotoActivity.this.dialog.isShowing()) {
                                            PostPhotoActivity.this.dialog.dismiss();
                                        }
                                    }
                                });
                        updateFileTask.getFileUrl();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * 关闭输入法
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    protected void addPic(String url, GetFileUrlReq fileUrlReq) {
        RequestParams params = new RequestParams();
        // Needs a logged-in user with a current family, since the chain is read without checks.
        params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
        // picType is fixed at "2" and picDatetime is the post time in milliseconds.
        params.add("picType", "2");
        params.add("picDatetime", String.valueOf(System.currentTimeMillis()));
        params.add("rawPicUrl", url);
        params.add("picComment", picStroy);
        params.put("picWidth", fileUrlReq.picWidth);
        params.put("picHeight", fileUrlReq.picHeight);
        // The picture record is sent as GET query parameters to the configured host.
        NetClient.get(MainApplication.getInstance().getConfig().host+"picture/addPic.do", params, new AddPicHander());
    }

    /**
     * Turns the addPic.do reply into AddPic through parseJson and dismisses the dialog on success
     * or failure.
     */
    public class AddPicHander extends CustomHttpResponseHandler<AddPic>{

        @Override
        public void onSuccess(int statusCode, Header[] headers, AddPic response) {
            if (PostPhotoActivity.this.dialog != null && PostPhotoActivity.this.dialog.isShowing()) {
                PostPhotoActivity.this.dialog.dismiss();
            }
            if(response != null){
                // Only ret "0" counts as success; any other ret, or a null body, leaves the screen
                // open with no message.
                if (response != null && "0".equals(response.getRet())) {
                    //百度事件
                    StatService.onEvent(PostPhotoActivity.this,BaiduEventConfig.getIdByLabel("相片/影集详情-制作趣图"),"相片/影集详情-制作趣图");
                    // commit writes the "addPic" flag to preferences before the result screen
                    // starts.
                    MainApplication.getInstance().getPrefs().edit().putBoolean("addPic", true).commit();
                    Intent intent = new Intent(PostPhotoActivity.this, PostResultActivity.class);
                    // Passes the local edited file path under "id", not the server URL.
                    intent.putExtra("id",mOutputFilePath);
                    startActivity(intent);
                    finish();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (PostPhotoActivity.this.dialog != null && PostPhotoActivity.this.dialog.isShowing()) {
                PostPhotoActivity.this.dialog.dismiss();
            }

        }

        @Override
        public AddPic parseJson(String src) {
            AddPic bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, AddPic.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    /***
     * 根据照片的宽高和目标宽高获取缩略后的bitmap对象
     *
     * @param pathName 文件路径
     * @param width    目标宽度
     * @param height   目标高度
     * @return 缩略后的bitmap对象
     */
    @SuppressLint("FloatMath")
    public static Bitmap getSampledBitmap(String pathName, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes only the bounds, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int imgh = options.outHeight;
        int imgw = options.outWidth;
        int sampleSize = 1;// 初始缩略倍数为1
        // The scale comes from one side rounded to nearest; for a 4000x3000 image into 720x1280
        // the width is larger, so floor(3000/1280+0.5) = floor(2.84) = 2, decoding 2000x1500.
        if (imgh > height || imgw > width) {
            if (imgw > imgh)
                sampleSize = (int) FloatMath.floor(
                        (float) imgh / (float) height + 0.5f);
            else
                sampleSize = (int) FloatMath.floor(
                        (float) imgw / (float) width + 0.5f);
        }
        // A result of 0 (side less than half its bound) is treated by BitmapFactory as 1.
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // Second pass decodes the pixels; it yields null for an unreadable file.
        return BitmapFactory.decodeFile(pathName, options);
    }

    @Override
    public void onBackPressed() {
        // Hardware back deletes the same two files as the back button but sets no result.
        if(mOutputFilePath!=null){
            FileUtils.deleteFileNoThrow(mOutputFilePath);
            mOutputFilePath = null;
        }
        if(photoUrl != null){
            FileUtils.deleteFileNoThrow(photoUrl);
        }
        finish();
        super.onBackPressed();
    }


    /***
     * 利用AsyncTask异步处理bitmap
     */
    private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Each task shows its own non-cancelable "loading" dialog, separate from the post dialog.
         */
        private Dialog loadDialog;

        @Override
        protected Bitmap doInBackground(String... params) {
            // Uses the activity's preview bounds from initView, so initView must run before any
            // task starts.
            return getSampledBitmap(params[0], imageWidth, imageHeight);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (null != loadDialog && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
            if (null != loadDialog && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDialog = getLoadingDialog(PostPhotoActivity.this, "图片载入中...", false);
            loadDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (null != loadDialog && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            loadDialog = null;
            // The old preview is recycled before swapping; a null result (failed decode) leaves
            // the preview empty.
            if (null != mainBitmap) {
                mainBitmap.recycle();
                mainBitmap = null;
                System.gc();
            }
            mainBitmap = result;
            imgPostphoto.setImageBitmap(mainBitmap);
        }

    }

}
