/*
 * Shows a photo-album HTML template from the app assets in a WebView and, in album mode, lets the
 * user publish the filled album. In preview mode the template's own sample images and texts are
 * inserted; otherwise the user's pictures are first compressed into the image-loader disk cache
 * and their stories are inserted. A single background thread, started from onResume, writes the
 * filled page to tmpFile and posts message 3 to the handler, which loads that file on the UI
 * thread. Posting uploads the compressed copies through UploadModelPicTask, then careteYJ sends
 * the returned URLs with the stories to the album service, and CreateAlbumHandler opens the result
 * screen. The fields model, fileName, tmpFile and piclist are shared by all these steps.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyshow.UploadModelPicTask;
import com.mivaro.babeshow.core.babyshow.model.CreatAlbum;
import com.mivaro.babeshow.core.babyshow.model.ModelBean;
import com.mivaro.babeshow.core.localalbum.activity.PostResultActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.ImageCompress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览模板
 * 
 */
public class PreviewModelActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "isPreviewModel" intent extra; true selects the sample-data preview with no
     * post button, false selects the user's pictures and shows the post button.
     */
    private boolean isPreviewModel;
    /**
     * Asset path of the template page, taken from the model name; it is opened with
     * getAssets().open and compared against "photo1/index.html" and the other template names.
     */
    private String fileName;
    private ModelBean.Model model;

    private ViewGroup rootView;
    private TextView tvPost;
    private WebView webYingji;
    private Dialog dialog;
    private Dialog postDialog;
    /**
     * Doubles as a first-resume marker: onResume builds both threads only while this is null.
     */
    private Thread previewModelThread;
    private Thread previewYingjiThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_model);
        initView();
        getData();
        // Must follow getData, which assigns model; with the calls in the other order model would
        // still be null here.
        fileName = model.getModelName();
        // The filled page lives next to the compressed images in the disk cache directory, so both
        // the writer threads and the handler agree on one path.
        tmpFile = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/tmp.html";
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "本地模版预览页");
        webYingji.onResume();
        // The threads are built and one is started on the first resume only, so the temporary
        // page is written once and later resumes keep the page already loaded.
        if (previewModelThread != null) {
            return;
        }
        previewModelThread = new Thread(new Runnable() {

            @Override
            public void run() {
                readIndexFile(tmpFile);
            }
        });
        previewYingjiThread = new Thread(new Runnable() {

            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // piclist is assigned only here, so it stays null in preview mode; the post button
                // that reads it is only visible in album mode.
                piclist = MainApplication.getInstance().getResultList();
                for (int i = 0; i < piclist.size(); i++) {
                    String fileName = piclist.get(i).getImage();
                    // Keeps the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
                    // "a.jpg"; a path without a slash gives lastIndexOf -1, so the whole string is
                    // kept. replaceFile(String) and onClick derive the same name, so the three
                    // must stay in step.
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                    String newFileName = ImageLoader.getInstance().getDiskCache().getDirectory()
                            .getAbsolutePath()
                            + "/"
                            + fileName;
                    Log.d("Preview", newFileName);
                    File dest = new File(newFileName);
                    // An older copy of the same name is removed and an empty file created, so the
                    // compressor writes into a fresh destination; a failed create is only logged.
                    if (dest.exists()) {
                        dest.delete();
                    }
                    try {
                        dest.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ImageCompress mImageCompress = new ImageCompress(PreviewModelActivity.this);
                    ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                    options.filepath = piclist.get(i).getImage();
                    options.destFile = dest;
                    // The display width and height are passed as the compression bounds.
                    options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
                    options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
                    mImageCompress.compressFromPath(PreviewModelActivity.this, options);
                }
                // Runs only after every picture has been compressed, so the page written here
                // refers to files that already exist in the cache.
                replaceFile(tmpFile);
                long endtime = System.currentTimeMillis();
                Log.e("Preview", "modelUsetime===" + (endtime - startTime));
            }
        });
        if (isPreviewModel) {
            tvPost.setVisibility(View.GONE);
            previewModelThread.start();
        }else {
            tvPost.setVisibility(View.VISIBLE);
            previewYingjiThread.start();
        }
    }


    /**
     * Absolute path of the filled page, set in onCreate and read by the writer threads and by the
     * handler for message 3.
     */
    String tmpFile;
    /**
     * The user's chosen pictures; a picture's index here is also its index in the upload list and
     * in the album JSON.
     */
    ArrayList<ImportImageItem> piclist;

    /**
     * Copies the template asset to tmpFile line by line, filling the user's pictures. Each
     * $[modelSrc] becomes the file URL of the current picture's cached copy and each
     * $[modelContent] becomes its HTML-escaped story, and only the content placeholder advances
     * index. So the first image and the first text both use piclist[0], then index becomes 1. An
     * image placeholder must therefore come before its text placeholder.
     */
    private void replaceFile(String tmpFile) {
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            isr = new InputStreamReader(getResources().getAssets().open(fileName), "UTF-8");
            bufferedReader = new BufferedReader(isr);
            File targetFile = new File(tmpFile);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            fw = new FileWriter(targetFile);
            bw =new BufferedWriter(fw);
            int index = 0;
            StringBuffer sbffer = new StringBuffer();
            String line = null;
            // readLine drops line terminators and none are written back, so the page comes out as
            // one long line; markup that depends on line breaks, such as // comments in inline
            // scripts, would run into the following line.
            while ((line= bufferedReader.readLine()) != null) {
                if (line.contains("$[modelSrc]")) {
                    String fileName = piclist.get(index).getImage();
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                    line = line.replace("$[modelSrc]", "file://" + ImageLoader.getInstance()
                    .getDiskCache().getDirectory().getAbsolutePath() + "/"+ fileName);
                }
                if (line.contains("$[modelContent]")) {
                    // htmlEncode escapes characters such as < and & so a story cannot alter the
                    // page markup.
                    line = line.replace("$[modelContent]", TextUtils.htmlEncode(piclist.get(index).getEditStory()));
                    index++;
                }
                sbffer.append(line);
                bw.write(line);
            }
            Log.i("sbffer====", sbffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the buffered writer flushes its pending text into the file; this happens
            // before the message below, so the WebView reads the whole page.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sent whether or not the copy succeeded, so the loading dialog is always dismissed and
        // whatever was written gets loaded.
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Preview-mode counterpart of replaceFile(String): same line-by-line copy into tmpFile, but
     * images and texts come from the model's sample data list and texts are inserted without
     * escaping.
     */
    private void readIndexFile(String tmpFile) {
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            isr = new InputStreamReader(getResources().getAssets().open(fileName), "UTF-8");
            bufferedReader = new BufferedReader(isr);
            File targetFile = new File(tmpFile);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            fw = new FileWriter(targetFile);
            bw =new BufferedWriter(fw);
            int index = 0;
            StringBuffer sbffer = new StringBuffer();
            String line = null;
            while ((line= bufferedReader.readLine()) != null) {
                if (line.contains("$[modelSrc]")) {
                    if ("photo1/index.html".equals(fileName)) {
                        line = line.replace("$[modelSrc]",
                                "file:///android_asset/photo1/" + model.getModelDatalist().get(index).getModelSrc());
                    } else if ("photo2/index.html".equals(fileName)) {
                        line = line.replace("$[modelSrc]",
                                "file:///android_asset/photo2/" + model.getModelDatalist().get(index).getModelSrc());
                    } else if ("photo3/index.html".equals(fileName)) {
                        line = line.replace("$[modelSrc]",
                                "file:///android_asset/photo3/" + model.getModelDatalist().get(index).getModelSrc());
                    }
                }
                if (line.contains("$[modelContent]")) {
                    line = line.replace("$[modelContent]", model.getModelDatalist().get(index).getModelContent());
                    index++;
                }
                sbffer.append(line);
                bw.write(line);
            }
            Log.i("sbffer====", sbffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * In-memory variant: builds the filled page as a string and posts it as message 2 instead of
     * writing a file. Image names here are the picture's date taken plus ".jpg", not the source
     * file name used by the thread in onResume.
     */
    private void replaceFile() {
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        StringBuffer sbffer = new StringBuffer();
        try {
            isr = new InputStreamReader(getResources().getAssets().open(fileName), "UTF-8");
            bufferedReader = new BufferedReader(isr);

            int index = 0;
            String line = null;
            while ((line= bufferedReader.readLine()) != null) {
                if (line.contains("$[modelSrc]")) {
                    line = line.replace("$[modelSrc]", "file://" + ImageLoader.getInstance()
                    .getDiskCache().getDirectory().getAbsolutePath() + "/"+ piclist.get(index).getDateTaken() + ".jpg");
                }
                if (line.contains("$[modelContent]")) {
                    line = line.replace("$[modelContent]", TextUtils.htmlEncode(piclist.get(index).getEditStory()));
                    index++;
                }
                sbffer.append(line);
            }
            Log.i("sbffer====", sbffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Message msg = new Message();
        msg.what = 2;
        msg.obj = sbffer.toString();
        handler.sendMessage(msg);
    }
    
    /**
     * In-memory preview variant: sample images as in readIndexFile(String), every text placeholder
     * replaced with an empty string, result posted as message 2.
     */
    protected void readIndexFile() {
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        StringBuffer sbffer = new StringBuffer();
        try {
            isr = new InputStreamReader(getResources().getAssets().open(fileName), "UTF-8");
            bufferedReader = new BufferedReader(isr);
            int index = 0;
            String line = null;
            while ((line= bufferedReader.readLine()) != null) {
                if (line.contains("$[modelSrc]")) {
                    if ("photo1/index.html".equals(fileName)) {
                        line = line.replace("$[modelSrc]",
                                "file:///android_asset/photo1/" + model.getModelDatalist().get(index).getModelSrc());
                    } else if ("photo2/index.html".equals(fileName)) {
                        line = line.replace("$[modelSrc]",
                                "file:///android_asset/photo2/" + model.getModelDatalist().get(index).getModelSrc());
                    } else if ("photo3/index.html".equals(fileName)) {
                        line = line.replace("$[modelSrc]",
                                "file:///android_asset/photo3/" + model.getModelDatalist().get(index).getModelSrc());
                    }
                }
                if (line.contains("$[modelContent]")) {
                    line = line.replace("$[modelContent]", "");
                    index++;
                }
                sbffer.append(line);
            }
            Log.i("sbffer====", sbffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Message msg = new Message();
        msg.what = 2;
        msg.obj = sbffer.toString();
        handler.sendMessage(msg);
    }

    /**
     * A missing extra defaults to false, which selects album mode.
     */
    private void getData() {
        model = MainApplication.getInstance().getModel();
        isPreviewModel = getIntent().getBooleanExtra("isPreviewModel", false);
    }

    private void initView() {
        rootView = (ViewGroup) findViewById(R.id.root);
        dialog = getLoadingDialog(this);

        webYingji = (WebView) findViewById(R.id.web_previewmodel);
        // The application flag switches this WebView to software rendering.
        if (MainApplication.getInstance().isCloseHardWareAcceleration()) {
            webYingji.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webYingji.setWebChromeClient(new WebChromeClient() {
        });
        webYingji.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // JavaScript is enabled so that scripts in the template pages run.
        WebSettings settings = webYingji.getSettings();
        settings.setJavaScriptEnabled(true);
        tvPost = (TextView) findViewById(R.id.tv_post);

        findViewById(R.id.img_back).setOnClickListener(this);
        tvPost.setOnClickListener(this);
    }

    /**
     * The writer threads cannot touch the WebView or dialogs, so they post here; the handler is
     * created with the activity and runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 2) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String content = (String) msg.obj;
                // The asset root is the base URL, so relative references inside the HTML string
                // resolve against the app assets.
                webYingji.loadDataWithBaseURL("file:///android_asset/", content, "text/html;charset=UTF-8", "UTF-8",
                        null);
            } else if (msg.what == 3) {
                // dialog is created in initView before any thread starts, so it is non-null by the
                // time message 3 arrives.
                dialog.dismiss();
                webYingji.loadUrl("file://" + tmpFile);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            finish();
            break;
        // The button is disabled first so repeated taps cannot start a second upload; the
        // upload-failure and network-failure paths enable it again.
        case R.id.tv_post:
            tvPost.setEnabled(false);
            postDialog = getLoadingDialog(PreviewModelActivity.this, "正在发布影集", true);
            postDialog.show();
            LinkedList<GetFileUrlReq> fileUrlList = new LinkedList<GetFileUrlReq>();
            // Rebuilds the same cache paths the onResume thread compressed into, so the upload
            // sends the compressed copies rather than the originals.
            for (int i = 0; i < piclist.size(); i++) {
                String fileName = piclist.get(i).getImage();
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                String newFileName = ImageLoader.getInstance().getDiskCache().getDirectory()
                        .getAbsolutePath()
                        + "/" + fileName;
                GetFileUrlReq getFileUrlReq = new GetFileUrlReq(true, newFileName);
                fileUrlList.add(getFileUrlReq);
            }
            final UploadModelPicTask uploadModelPicTask = new UploadModelPicTask(fileUrlList,
                    new UploadModelPicTask.UploadListenner() {
                        @Override
                        public void uploadSuccess(List<String> urlList) {
                            // The URL list goes straight into the album request; progress
                            // callbacks below are ignored.
                            careteYJ(urlList);
                        }

                        @Override
                        public void uploadFail(String returnMsg) {
                            if (postDialog != null && postDialog.isShowing()) {
                                postDialog.dismiss();
                            }
                            tvPost.setEnabled(true);
                        }

                        @Override
                        public void uploadProgress(int crrentsize, int totalsize) {
                        }
                    });
            uploadModelPicTask.getFileUrl();
            break;
        default:
            break;
        }
    }

    /**
     * Builds the create-album request: tplId is picked from the first of the digits 1, 2, 3 found
     * in the model name, e.g. "photo3/index.html" gives "3"; a name with none of them sends no
     * tplId.
     */
    private void careteYJ(List<String> urlList) {
        RequestParams requestParam = new RequestParams();
        String modelNam = model.getModelName();
        if (modelNam.contains("1")) {
            requestParam.add("tplId", "1");
        } else if (modelNam.contains("2")) {
            requestParam.add("tplId", "2");
        } else if (modelNam.contains("3")) {
            requestParam.add("tplId", "3");
        }

        JSONArray jsonArrayMain = new JSONArray();
        // Pairs entries by position, so the i-th uploaded URL is stored with the story of
        // piclist[i]; the loop length follows urlList, not piclist.
        for (int i = 0; i < urlList.size(); i++) {
            JSONObject jsonObjectMain = new JSONObject();
            try {
                jsonObjectMain.put("rawPicUrl", urlList.get(i));
                jsonObjectMain.put("picComment", piclist.get(i).getEditStory());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            jsonArrayMain.put(jsonObjectMain);
        }
            requestParam.put("jsondata", jsonArrayMain.toString());
        NetClient.post(MainApplication.getInstance().getConfig().host + "album/createAlbum.do", requestParam,
                new CreateAlbumHandler());
    }

    /**
     * Handles the create-album reply; it runs after the upload callbacks and is the last step of
     * posting.
     */
    class CreateAlbumHandler extends CustomHttpResponseHandler<CreatAlbum> {
        @Override
        public void onSuccess(int statusCode, Header[] headers, CreatAlbum response) {
            if (postDialog != null && postDialog.isShowing()) {
                postDialog.dismiss();
            }
            // Only a 200 status with a parsed body enables the button again; a ret other than "0"
            // just leaves the user on this page.
            if (statusCode == 200 && response != null) {
                tvPost.setEnabled(true);
                if ("0".equals(response.getRet())) {
                    // On success the shared picture list is emptied and the "addPic" preference
                    // set before moving to the result screen with the album id, first picture URL
                    // and album URL.
                    MainApplication.getInstance().setResultList(new ArrayList<ImportImageItem>());
                    MainApplication.getInstance().getPrefs().edit().putBoolean("addPic", true).commit();
                    Intent intent = new Intent(PreviewModelActivity.this, PostResultActivity.class);
                    intent.putExtra("id", response.getData().getAlbumId());
                    intent.putExtra("firstpicurl", response.getData().getFirstPicUrl());
                    intent.putExtra("albumUrl", response.getData().getAlbumUrl());
                    startActivity(intent);
                    PreviewModelActivity.this.finish();
                } 
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (postDialog != null && postDialog.isShowing()) {
                postDialog.dismiss();
            }
            tvPost.setEnabled(true);
            displayToast(R.string.net_error);
        }

        @Override
        public CreatAlbum parseJson(String src) {
            CreatAlbum creatAlbum = null;
            try {
                Gson gson = new Gson();
                creatAlbum = gson.fromJson(src, CreatAlbum.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return creatAlbum;
        }

    }

    @Override
    protected void onDestroy() {
        // The WebView's children are removed before it is destroyed.
        super.onDestroy();
        webYingji.removeAllViews();
        webYingji.destroy();
    }

    @Override
    protected void onPause() {
        // Pauses the WebView and closes the statistics page opened in onResume under the same
        // name.
        webYingji.onPause();
        StatService.onPageEnd(this, "本地模版预览页");
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Pauses the WebView again on stop, matching the pause already done in onPause.
        webYingji.onPause();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity before the default back handling runs.
        finish();
        super.onBackPressed();
    }
}
