/*
 * Runs a background queue that uploads photos and videos and keeps the rest of the app informed
 * through broadcasts. The queue, its byte and photo counters and its pause and cancel flags live
 * in the static TaskList, which worker threads and the main-thread handler both read and change.
 * onStartCommand adds new items to the queue and starts the first one only when the queue was
 * empty. Each photo runs as an UploadImageTask on a single-thread executor: it asks the server for
 * an upload URL, may compress the file, streams it as multipart over a plain socket, registers it
 * with addPic and then calls nextStep. Each video first uploads its cover image, then runs an
 * UploadVedioTask, and is finished when a completion broadcast arrives and addPicJson succeeds.
 * The handler turns result codes into toasts, progress broadcasts and stopSelf, and after the last
 * item it refreshes the album and sends one message per family.
 */
package com.mivaro.babeshow.core.photo.fileupload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetFileUrlResp;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.photo.exception.UploadImageException;
import com.mivaro.babeshow.core.photo.videoupload.ChannelBean;
import com.mivaro.babeshow.core.photo.videoupload.FileUtil;
import com.mivaro.babeshow.core.photo.videoupload.PPYunUploadManager;
import com.mivaro.babeshow.core.photo.videoupload.UploadVedioCoverimg;
import com.mivaro.babeshow.core.photo.videoupload.addPicJsonBean;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadService extends Service {
    /**
     * Prefix added to log lines written by addPicJsonDataHandler.
     */
    private static String TAG = "UploadService=";
    /**
     * Action of the progress broadcast that onCreate sets on broadcastIntent. Receivers read the
     * extras type, total, current, totalPics and uploadPics, and imageSize and imageProgress for
     * per-image updates.
     */
    public static final String UPLOAD_PROGRESS_BROADCAST = "upload_image_progress_update";
    private Context mContext;
    private DatabaseService dbService;
    /**
     * Static single-thread executor, so photo uploads run one at a time off the main thread.
     * onDestroy shuts it down, and because the field outlives the service instance, onCreate and
     * MSG_UPLOAD_COVERIMG create a new one when they find it shut down, since a shut-down executor
     * rejects new tasks.
     */
    private static ExecutorService threadPool = Executors.newSingleThreadExecutor();

    //任务状态常量
    public static final int MSG_PAUSE = 2;
    /**
     * The codes below are the values of Message.what that worker threads and callbacks post to
     * handler, which acts on them on its own thread.
     */
    public static final int MSG_COMPLETE = 3;
    public static final int MSG_ERROR = 4;
    public static final int MSG_CANCEL = 5;
    public static final int MSG_SIZEOVER = 6;
    public static final int MSG_CONFIG_REFUESD  = 7;
    public static final int MSG_EXCEPTION_PAUSE = 8;
    public static final int MSG_FORCE_PAUSE = 9;
    /**
     * Carries a GetFileUrlResp.Data in msg.obj that holds the cover image's file URL and download
     * URL.
     */
    public static final int MSG_UPLOAD_COVERIMG = 10;
    /**
     * Posted after the addPicJson request for a finished video succeeds; the handler records the
     * item and moves to the next one.
     */
    public static final int ADD_PICJSON_SUCCUSS = 11;
    /**
     * Handled by calling nextStep on the handler's thread.
     */
    public static final int NEXT_STEP = 12;
    /**
     * Posted when getFileUrl answers with ret code 500006. msg.obj holds the server message that
     * the toast shows.
     */
    public static final int MSG_NOAUTH = 13;


    /**
     * Multipart boundary. It is used both in the Content-Type header and in the body delimiters,
     * so the two uses have to stay identical.
     */
    public static final String BOUNDARY = "-------------------------acebdf13572468";

    /**
     * Formats the upload time stored on each finished bean. The pattern has minute precision, so
     * seconds are dropped.
     */
    public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * One Intent reused for every progress broadcast. putExtra replaces keys but never removes
     * them, so imageSize and imageProgress from a per-image broadcast stay on later plain
     * broadcasts.
     */
    private Intent broadcastIntent = new Intent();

    /**
     * Created when the service instance is built, so it handles messages on the main thread. That
     * is what lets worker threads post results here and have the toasts and stopSelf calls run
     * safely.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows a toast, broadcasts "pause" with the current counters and stops the
                // service. The queue stays in TaskList, so a later start with no file_data can
                // resume it.
                case MSG_PAUSE:

                    Toast.makeText(mContext, "上传任务暂停", 0).show();
                    sendUploadBroadcast("pause", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                            TaskList.uploadPhoto);
                    UploadService.this.stopSelf();
                    break;
                // The toast appears only if at least one item was recorded this run. The
                // waiting-upload table is then cleared and afterTask does the refresh, the
                // notification and the stop.
                case MSG_COMPLETE:
                    if (TaskList.getUploadList().size() > 0) {
                        Toast.makeText(mContext, "上传任务完成", 0).show();
                    }
                    dbService.clearAllWaitUploadImages();
                    afterTask();
                    break;
                case MSG_ERROR:
                    Toast.makeText(mContext, "发生异常", 0).show();
                    sendUploadBroadcast("pause", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                            TaskList.uploadPhoto);
                    UploadService.this.stopSelf();
                    break;
                case MSG_CANCEL:
                    dbService.clearAllWaitUploadImages();
                    Toast.makeText(mContext, "所有上传任务取消", 0).show();
                    afterTask();
                    break;
                // Reached for every UploadImageException code except 500006. msg.obj holds the
                // exception's message.
                case MSG_SIZEOVER:
                    String content = (String) msg.obj;
                    Toast.makeText(mContext, content, 0).show();
                    sendUploadBroadcast("pause", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                            TaskList.uploadPhoto);
                    UploadService.this.stopSelf();
                    break;
                // Network settings refused the upload. A "remind" broadcast is sent instead of a
                // toast, and the service stops.
                case MSG_CONFIG_REFUESD:
                    sendUploadBroadcast("remind", TaskList.totalSize,TaskList.currentProgress,TaskList.photoTotal,TaskList.uploadPhoto);
                    UploadService.this.stopSelf();
                    break;
                case MSG_EXCEPTION_PAUSE:
                    Toast.makeText(mContext, "发生异常导致上传中断", 0).show();
                    sendUploadBroadcast("pause", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                            TaskList.uploadPhoto);
                    UploadService.this.stopSelf();
                    break;
                case MSG_FORCE_PAUSE:
                    Toast.makeText(mContext, "上传任务已手动暂停", 0).show();
                    sendUploadBroadcast("forcePause", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                            TaskList.uploadPhoto);
                    UploadService.this.stopSelf();
                    break;
                // The cover image is uploaded, so the video itself is queued on the executor for
                // the current first task, together with the URLs in msg.obj.
                case MSG_UPLOAD_COVERIMG:
                    UploadBean ub = TaskList.getFirstTask();
                    if (ub != null) {
                        if (threadPool.isShutdown()) {
                            threadPool = Executors.newSingleThreadExecutor();
                        }
                        threadPool.execute(new UploadVedioTask(ub, (GetFileUrlResp.Data) msg.obj));
                    }
                    break;
                // Finishes a video on the main thread. Example: with currentTotalProgress at
                // 300000 and an orgSize of 500000, both progress counters become 800000.
                case ADD_PICJSON_SUCCUSS:
                    UploadBean mUploadBean = TaskList.getFirstTask();
                    if (mUploadBean != null) {

                        mUploadBean.setUploadTime(sdf.format(new Date()));
                        recordComplete(mUploadBean);

                        TaskList.currentTotalProgress += mUploadBean.getOrgSize();
                        TaskList.currentProgress = TaskList.currentTotalProgress;
                    }
                    TaskList.uploadPhoto++;
                    // Keeps the uploaded count from going past photoTotal, for example 5 of 5
                    // rather than 6 of 5.
                    if (TaskList.uploadPhoto > TaskList.photoTotal) {
                        TaskList.uploadPhoto = TaskList.photoTotal;
                    }
                    // The task is dequeued only after it has been recorded, so nextStep then sees
                    // the following item as first.
                    TaskList.removeFirstTask();

                    sendUploadBroadcast("update", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal, TaskList.uploadPhoto);

                    // check status
                    nextStep();
                    break;
                case NEXT_STEP:
                    nextStep();
                    break;
                case MSG_NOAUTH:
                    String content1 = (String) msg.obj;
                    Toast.makeText(mContext, content1, 0).show();
                    sendUploadBroadcast("pause", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                            TaskList.uploadPhoto);
                    UploadService.this.stopSelf();
                    break;
            }
        }
    };

    /**
     * When true, uploads go ahead even if NetWorkUtils.canUpload returns false. onDestroy resets
     * it to false, so it lasts for one service lifetime.
     */
    public static AtomicBoolean forceUpload = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        dbService = new DatabaseService(this);
        // The static executor may have been shut down by an earlier instance's onDestroy, so a new
        // one is created before any task is queued.
        if (threadPool.isShutdown()) {
            threadPool = Executors.newSingleThreadExecutor();
            if (!threadPool.isShutdown()) {

            }
            System.gc();
        }
        broadcastIntent.setAction(UPLOAD_PROGRESS_BROADCAST);
        // Listens for the broadcast that reports a finished video upload. Its JSON extra is
        // forwarded to addPicJsonRequest.
        IntentFilter addFileForClientFilter = new IntentFilter("PPYun.Upload.Succuss.Broadcast");
        // RECEIVER_NOT_EXPORTED (API 33 and later) keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(addFileForClientReceiver, addFileForClientFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(addFileForClientReceiver, addFileForClientFilter);
        }
        // Runs before any onStartCommand, which reads the task list that this call prepares.
        TaskList.restore();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a restart by the system. The service does no work and returns
        // START_STICKY_COMPATIBILITY.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }
        // New work arrives as an UploadData extra. Without it, the command only resumes a queue
        // that is not empty.
        UploadData fileData = (UploadData) intent.getSerializableExtra("file_data");
        if (fileData != null) {
            //part 1: 刷新相册、广播
            Intent refreshIntent = new Intent();
            refreshIntent.setAction("broadcast_update_image");
            refreshIntent.putExtra("type", "refresh");
            sendBroadcast(refreshIntent);

            List<UploadBean> orgList = fileData.getFileList();
            List<UploadBean> fileList = TaskList.sortFile(orgList);
            //part 2: 每一个任务，累计文件大小
            int len = fileList.size();
            // Adds the size of each new file to the running total. For example, files of 100000
            // and 250000 bytes add 350000 to totalSize.
            for (int i = 0; i < len; i++) {
                TaskList.totalSize += fileList.get(i).getOrgSize();
            }
            //part 3: 累计照片数
            TaskList.photoTotal += fileList.size();
            if (fileList.size() > 0) {
                sendUploadBroadcast("addTask", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                        TaskList.uploadPhoto);

                // 将新的任务添加到任务列表中
                if (TaskList.getTaskNum() > 0) {
                    TaskList.addTaskAll(fileList);
                } else {
                    TaskList.addTaskAll(fileList);
                    // picType 4 marks a video, which needs its cover image uploaded first and only
                    // if checkStatus allows it. Any other type is sent to UploadImageTask.
                    if (TaskList.getFirstTask() != null && TaskList.getFirstTask().getPicType() == 4) {
                        if (checkStatus()) {
                            uploadCoverImg(TaskList.getFirstTask());
                        }
                    } else {
                        threadPool.execute(new UploadImageTask(TaskList.getFirstTask()));
                    }
                }
            }
        } else if (TaskList.getTaskNum() > 0) {
            if (TaskList.getFirstTask() != null && TaskList.getFirstTask().getPicType() == 4) {
                if (checkStatus()) {
                    uploadCoverImg(TaskList.getFirstTask());
                }
            } else {
                threadPool.execute(new UploadImageTask(TaskList.getFirstTask()));
            }
        }
        // START_NOT_STICKY means the system will not restart the service on its own after it is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * Returns the text after the last '/', or the whole string when there is no slash because
     * lastIndexOf gives -1. For example, "/sdcard/DCIM/a.jpg" gives "a.jpg".
     */
    public static String getNameFromPath(String value) {
        int start = value.lastIndexOf("/");
        String filename = value.substring(start + 1);
        return filename;
    }

    /**
     * Sends the overall progress: total and current are byte counts, and totalPics and uploadPics
     * are item counts.
     */
    private void sendUploadBroadcast(String type, long total, long current, int totalPics, int uploadPics) {
        broadcastIntent.putExtra("type", type);
        broadcastIntent.putExtra("total", total);
        broadcastIntent.putExtra("current", current);
        broadcastIntent.putExtra("totalPics", totalPics);
        broadcastIntent.putExtra("uploadPics", uploadPics);
        mContext.sendBroadcast(broadcastIntent);
    }

    /**
     * Like sendUploadBroadcast, but also reports the current file's size and the bytes of it sent
     * so far.
     */
    private void sendUploadEachImageBroadcast(String type, long total, long current, int totalPics, int uploadPics, long imageSize, long imageProgress) {
        broadcastIntent.putExtra("type", type);
        broadcastIntent.putExtra("total", total);
        broadcastIntent.putExtra("current", current);
        broadcastIntent.putExtra("totalPics", totalPics);
        broadcastIntent.putExtra("uploadPics", uploadPics);
        broadcastIntent.putExtra("imageSize", imageSize);
        broadcastIntent.putExtra("imageProgress", imageProgress);
        mContext.sendBroadcast(broadcastIntent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running upload thread. The receiver is unregistered here
        // because onCreate registered it.
        threadPool.shutdownNow();
        UploadService.forceUpload.set(false);
        unregisterReceiver(addFileForClientReceiver);
    }

    /**
     * 调用图片通知接口
     */
    private void notifyRequest() {
        // Groups the items recorded this run by family ID, so each family gets one message that
        // lists all of its picture IDs.
        List<UploadBean> uploadList = TaskList.getUploadList();
        if (uploadList.size() > 0) {
            HashMap<String, List<UploadBean>> familyMap = new HashMap<String, List<UploadBean>>();
            Iterator iterator = uploadList.iterator();
            while (iterator.hasNext()) {
                UploadBean mUploadBean = (UploadBean) iterator.next();
                String familyId = mUploadBean.getFamilyId();
                if (familyMap.containsKey(familyId)) {
                    List<UploadBean> itemList = familyMap.get(familyId);
                    itemList.add(mUploadBean);
                } else {
                    List<UploadBean> itemList = new ArrayList<UploadBean>();
                    itemList.add(mUploadBean);
                    familyMap.put(familyId, itemList);
                }
            }

            // For one family with types 1, 1 and 4 and picIds 7, 8 and 9, picIds becomes "7,8,9"
            // and the text reports 2 photos and 1 video. If the list holds neither type, no
            // content parameter is added.
            for (String key : familyMap.keySet()) {
                List<UploadBean> itemList = familyMap.get(key);
                StringBuffer picIds = new StringBuffer();
                int uploadPhotoSize = 0;
                int uploadVideoSize = 0;
                int len = itemList.size();
                for (int i = 0; i < len; i++) {
                    if (i > 0) {
                        picIds.append(",");
                    }
                    if (itemList.get(i).getPicType() == 1) {
                        uploadPhotoSize++;
                    } else if (itemList.get(i).getPicType() == 4) {
                        uploadVideoSize++;
                    }
                    picIds.append(itemList.get(i).getPicId());
                }
                RequestParams params = new RequestParams();
                if (uploadPhotoSize == 0 && uploadVideoSize > 0) {
                    params.put("content", MainApplication.getInstance().getUser_2().getName() + "上传了" + uploadVideoSize + "个视频");
                } else if (uploadPhotoSize > 0 && uploadVideoSize == 0) {
                    params.put("content", MainApplication.getInstance().getUser_2().getName() + "上传了" + uploadPhotoSize + "张照片");
                } else if (uploadPhotoSize > 0 && uploadVideoSize > 0) {
                    params.put("content", MainApplication.getInstance().getUser_2().getName() + "上传了" + uploadPhotoSize + "张照片上传了" + uploadVideoSize + "个视频");
                }

                params.put("familyId", key);
                params.put("type", "1");
                params.put("picIds", picIds.toString());
                // Fire-and-forget GET: both callbacks are empty, so the result has no effect on
                // the service.
                NetClient.get(MainApplication.getInstance().getConfig().host + "msg/addMsg.do", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });

            }

        }
        // Runs even when the list is empty. It clears the recorded list, deletes the .jpeg files
        // in the app's files directory and stops the service without waiting for the requests.
        TaskList.clearUploadList();
        FileUtils.deleteSpecificFiles(UploadService.this.getFilesDir().toString(), ".jpeg");
        UploadService.this.stopSelf();
    }

    /**
     * 任务全部完成之后执行的部分
     */
    private void afterTask() {
        // The order matters: sendAblumRefresh reads the upload list before notifyRequest clears
        // it.
        sendAblumRefresh();
        notifyRequest();
        stopCheckNetService();
    }

    /**
     * Stops CheckUploadNetService once all uploads are finished.
     */
    private void stopCheckNetService() {
        Intent checkNetIntent = new Intent(mContext, CheckUploadNetService.class);
        mContext.stopService(checkNetIntent);
    }

    /**
     * 向相册更新广播
     */
    private void sendAblumRefresh() {
        // Asks the album to refresh only when something was uploaded this run.
        List<UploadBean> uploadList = TaskList.getUploadList();
        if (uploadList.size() > 0) {
            Intent refreshIntent = new Intent();
            refreshIntent.setAction("broadcast_update_image");
            refreshIntent.putExtra("type", "refresh");
            sendBroadcast(refreshIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    /**
     * Called from worker threads, network callbacks and the handler. It checks the pause flags
     * again before starting the next item by type, and with an empty queue it broadcasts
     * "complete", clears TaskList and posts MSG_COMPLETE.
     */
    private void nextStep() {
        if (TaskList.getTaskNum() > 0) {
            if (TaskList.getPause()) {
                handler.sendEmptyMessage(MSG_PAUSE);
            } else if (TaskList.getForcePause()) {
                handler.sendEmptyMessage(MSG_FORCE_PAUSE);
            } else {
                // Checks the task count again before reading the first task.
                if (TaskList.getTaskNum() > 0) {
                    if (TaskList.getFirstTask() != null && TaskList.getFirstTask().getPicType() == 4) {
                        if (checkStatus()) {
                            uploadCoverImg(TaskList.getFirstTask());
                        }
                    } else {
                        threadPool.execute(new UploadImageTask(TaskList.getFirstTask()));
                    }
                }
            }
        } else {
            sendUploadBroadcast("complete", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                    TaskList.uploadPhoto);
            TaskList.clear();
            handler.sendEmptyMessage(MSG_COMPLETE);
        }
    }

    /**
     * Asks for an upload URL for the video's cover image. Success posts MSG_UPLOAD_COVERIMG with
     * the URLs. Failure posts MSG_ERROR only when checkStatus passes, because otherwise
     * checkStatus has already posted its own cancel or pause message.
     */
    private void uploadCoverImg(UploadBean data) {
        String coverImagePath = data.getmVediocoverPath();
        GetFileUrlReq mFileUrlReq = new GetFileUrlReq(false, coverImagePath);
        UploadVedioCoverimg updateFileTask = new UploadVedioCoverimg(mFileUrlReq, new UploadVedioCoverimg.UploadListenner() {
            @Override
            public void uploadSuccess(String url, String downloadUrl) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_UPLOAD_COVERIMG;
                GetFileUrlResp.Data data = new GetFileUrlResp.Data();
                data.setDownloadUrl(downloadUrl);
                data.setFileUrl(url);
                msg.obj = data;
                handler.sendMessage(msg);
            }

            @Override
            public void uploadFail(String returnMsg) {
                if (checkStatus()) {
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }
        });
        updateFileTask.getFileUrl();
    }

    /**
     * Uploads one video through the upload manager after its cover image is done, and reports byte
     * progress through the IProgressListener callbacks.
     */
    private final class UploadVedioTask implements Runnable, PPYunUploadManager.IProgressListener {
        private UploadBean data;
        private GetFileUrlResp.Data respdata;
        private long inputFid = -1;
        /**
         * This default path is always replaced in the constructor by the bean's own file path.
         */
        private String filePath = FileUtil.sdPath + "testtest.mp4";


        public UploadVedioTask(UploadBean data, GetFileUrlResp.Data respdata) {
            this.data = data;
            this.filePath = data.getFilepath();
            this.respdata = respdata;
        }

        @Override
        public void run() {

            // The && stops the upload when checkStatus fails, since that check has already posted
            // its message. Only UPLOAD_REQUEST_FAIL posts MSG_ERROR here, and the handler is
            // passed on to the manager.
            if (checkStatus() && PPYunUploadManager.getInstance().executeUploadTask(inputFid, filePath, this, data, respdata,
                    handler) == PPYunUploadManager.UploadResult.UPLOAD_REQUEST_FAIL) {
                handler.sendEmptyMessage(MSG_ERROR);
            }

        }

        @Override
        public void setChannelBean(ChannelBean channelBean) {

        }

        @Override
        public void progress(long cur, long total) {
            // Adds the bytes sent of the current video to the bytes of the items already finished.
            // For example, 800000 finished plus 20000 sent gives 820000.
            TaskList.currentProgress = TaskList.currentTotalProgress + cur;
            UploadService.this.sendUploadEachImageBroadcast("update_each_picture", TaskList.totalSize, TaskList.currentProgress,
                    TaskList.photoTotal, TaskList.uploadPhoto, data.getOrgSize(), cur);
        }

    }

    /**
     * Uploads one photo from start to end on the executor thread, then moves the queue forward or
     * posts a result code to the handler.
     */
    private final class UploadImageTask implements Runnable {
        private UploadBean data;

        public UploadImageTask(UploadBean data) {
            this.data = data;
        }

        public void run() {
            boolean isConfigRefuesed = false;
            // Same gate as checkStatus. If network settings forbid uploading and it is not forced,
            // the pause flag is set so that this and later checks stop, and MSG_CONFIG_REFUESD is
            // posted instead of MSG_PAUSE.
            if (!UploadService.forceUpload.get() && !NetWorkUtils.canUpload(mContext)) {
                isConfigRefuesed = true;
                TaskList.setUploadPause();
            }
            if (TaskList.getCancel()) {
                sendUploadBroadcast("cancel", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                        TaskList.uploadPhoto);
                TaskList.clear();
                handler.sendEmptyMessage(MSG_CANCEL);
            } else if (TaskList.getPause()) {
                if (isConfigRefuesed) {
                    handler.sendEmptyMessage(MSG_CONFIG_REFUESD);
                } else {
                    handler.sendEmptyMessage(MSG_PAUSE);
                }
            } else if (TaskList.getForcePause()) {
                if (isConfigRefuesed) {
                    handler.sendEmptyMessage(MSG_CONFIG_REFUESD);
                } else {
                    handler.sendEmptyMessage(MSG_FORCE_PAUSE);
                }
            } else {
                try {
                    // 创建Http
                    HttpClient httpclient = new DefaultHttpClient();
                    // 设置内容编码为UTF-8
                    httpclient.getParams().setParameter("http.protocol.content-charset", Charset.forName("UTF-8"));
                    // 创建Post请求
                    HttpPost httpPost = new HttpPost(MainApplication.getInstance().getConfig().host
                            + "upload/getFileUrl.do");
                    // The server-side name is user ID + current millis + base name. For example,
                    // ID 12, millis 345 and a.jpg give "12345a.jpg".
                    String fileName = MainApplication.getInstance().getUser_2().getId() + System.currentTimeMillis()
                            + "" + getNameFromPath(data.getFilepath());
                    long fileSize = data.getOrgSize();
                    long picDate = data.getDateTaken();
                    MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId();
                    httpPost.addHeader("token", MainApplication.getInstance().getUser_2().getToken());

                    // 添加相应的Post参数
                    List<NameValuePair> postParams = new ArrayList<NameValuePair>(5);
                    LogBabyShow.d("data.getFamilyId()--->" + data.getFamilyId());
                    postParams.add(new BasicNameValuePair("familyId", data.getFamilyId()));
                    postParams.add(new BasicNameValuePair("fileName", fileName));
                    postParams.add(new BasicNameValuePair("fileSize", fileSize + ""));
                    postParams.add(new BasicNameValuePair("picDate", picDate + ""));
                    LogBabyShow.d("httpPost--->" + String.valueOf(httpPost.getURI()));
                    LogBabyShow.d("postParams--->" + postParams);

                    httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
                    LogBabyShow.d("发送上传+"+data.getOrgSize());
                    // 获取请求响应
                    HttpResponse httpResponse = httpclient.execute(httpPost);
                    String ret = "";
                    // Any status other than 200 leaves ret empty, which leads to the "请求接口错误"
                    // exception and MSG_ERROR.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        ret = EntityUtils.toString(httpResponse.getEntity()).trim();
                    }

                    LogBabyShow.d("第一个接口--->" + ret);
                    if (!TextUtils.isEmpty(ret)) {

                        LogBabyShow.d("上传第一个接口返回ret--->" + ret);
                        JSONObject jsonObj = new JSONObject(ret);
                        String retCode = jsonObj.getString("ret");

                        // ret "0" means the URLs were granted; any other code becomes an
                        // UploadImageException. fileUrl is later sent to addPic as rawPicUrl, and
                        // salUrl is where the bytes are posted.
                        if (retCode.equals("0")) {
                            JSONObject beanData = jsonObj.getJSONObject("data");
                            beanData.getString("downloadUrl");
                            String fileUrl = beanData.getString("fileUrl");
                            String url = beanData.getString("salUrl");

                            //压缩图片
                            File file;
                            String originName = data.getFilepath();
                            // A path with no dot gives -1 here, so substring throws and the
                            // generic catch posts MSG_ERROR. For example, "/x/a.jpg" gives the
                            // compressed path "/x/a_compress<millis>.jpg".
                            int lastIndex = originName.lastIndexOf(".");
                            String prefixName = originName.substring(0, lastIndex);
                            String lastName = originName.substring(lastIndex, originName.length());

                            data.setCompressFilePath(prefixName + "_compress" + System.currentTimeMillis() + lastName);
                            LogBabyShow.d("CompressFilePath" + data.getCompressFilePath());

                            // Compression applies only when the compress flag is 1 and the
                            // original is larger than COMPRESS_SIZE (204800 bytes). A 300000-byte
                            // photo is compressed, and a 150000-byte one is sent as it is.
                            if (data.getCompress() == 1 && data.getOrgSize() > COMPRESS_SIZE) {

                                try {
                                    // 默认200K
                                    if (BitmapUtils.getImageCompress2(originName, data.getCompressFilePath(), 200)) {
                                        file = new File(data.getCompressFilePath());
                                        LogBabyShow.d("filepath:" + data.getCompressFilePath() + "||filelength:" + file.length());
                                        data.setCompressSize(file.length());

                                        //清楚内存
                                        System.gc();
                                    } else {
                                        LogBabyShow.d("compress ERR");
                                        throw new Exception("compress error");
                                    }

                                } catch (Exception e) {

                                    // 使用原图
                                    LogBabyShow.d("直接使用原图1");
                                    file = new File(data.getFilepath());
                                }

                            } else {
                                // 使用原图
                                LogBabyShow.d("直接使用原图2");
                                file = new File(data.getFilepath());
                            }
                            // The part header starts with CRLF before the boundary and ends with a
                            // blank line; the file bytes follow right after it.
                            StringBuilder sb = new StringBuilder();
                            sb.append("\r\n--" + BOUNDARY + "\r\n");
                            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
                            sb.append("Content-Type: image/jpeg\r\n");
                            sb.append("\r\n");

                            // The preamble and closing delimiter are turned into bytes up front
                            // because their byte lengths are part of Content-Length.
                            byte[] before = sb.toString().getBytes("UTF-8");
                            byte[] after = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

                            URL uploadUrl = new URL(url);
                            Socket socket = new Socket();
                            // Uses port 80 when the URL has none, and gives up connecting after 30
                            // seconds.
                            SocketAddress socAddress = new InetSocketAddress(uploadUrl.getHost(), uploadUrl
                                    .getPort() < 0 ? 80 : uploadUrl.getPort());
                            socket.connect(socAddress, 30000);

                            OutputStream out = socket.getOutputStream();
                            PrintStream ps = new PrintStream(out, true, "UTF-8");
                            // Writes the HTTP/1.1 request by hand, with the absolute URL in the
                            // request line.
                            ps.println("POST " + url + " HTTP/1.1");
                            ps.println("Host: " + uploadUrl.getHost());
                            ps.println("User-Agent:  Mozilla/5.0");
                            ps.println("Connection: Keep-Alive");
                            ps.println("Content-Type: multipart/form-data; boundary=" + BOUNDARY);
                            // The body length is preamble + file + closing delimiter. For example,
                            // 150 + 100000 + 50 gives 100200.
                            ps.println("Content-Length: " + String.valueOf(before.length + file.length() + after.length));
                            ps.println();

                            InputStream in = new FileInputStream(file);
                            LogBabyShow.d("ps"+ps);
                            out.write(before);
                            int total = 0;
                            // Streams the file in 20 KiB chunks and checks the cancel and pause
                            // flags after each chunk.
                            for (byte[] buf = new byte[1024 * 20]; ; ) {
                                int len = in.read(buf);
                                if (len == -1) {
                                    break;
                                }
                                out.write(buf, 0, len);
                                total += len;
                                // The per-image size is the compressed size when a compressed file
                                // was made, and the original size otherwise. The overall "current"
                                // value adds the bytes sent to the progress before this file.
                                if (data.getCompress() == 1) {
                                    if (data.getCompressSize() != 0) {
                                        sendUploadEachImageBroadcast("update_each_picture", TaskList.totalSize, TaskList.currentProgress + total,
                                                TaskList.photoTotal, TaskList.uploadPhoto, data.getCompressSize(), total);
                                    } else {
                                        sendUploadEachImageBroadcast("update_each_picture", TaskList.totalSize, TaskList.currentProgress + total,
                                                TaskList.photoTotal, TaskList.uploadPhoto, data.getOrgSize(), total);
                                    }
                                } else if (data.getCompress() == 0) {
                                    sendUploadEachImageBroadcast("update_each_picture", TaskList.totalSize, TaskList.currentProgress + total,
                                            TaskList.photoTotal, TaskList.uploadPhoto, data.getOrgSize(), total);
                                }
                                // Once every byte is written, a plain broadcast reports this
                                // file's original size as done, so the bar reaches the same value
                                // the counters will hold after addPic.
                                if (total >= file.length()) {
                                    if (data.getCompress() == 0) {
                                        sendUploadBroadcast("update_each_picture", TaskList.totalSize, TaskList.currentProgress + data.getOrgSize(),
                                                TaskList.photoTotal, TaskList.uploadPhoto);
                                    } else {
                                        sendUploadBroadcast("update_each_picture", TaskList.totalSize, TaskList.currentProgress + data.getOrgSize(),
                                                TaskList.photoTotal, TaskList.uploadPhoto);
                                    }

                                }
                                // A single-item cancel just stops the loop. A pause or force pause
                                // also posts MSG_PAUSE right away.
                                if (TaskList.getSingleCancel()) {
                                    break;
                                } else if (TaskList.getPause() || TaskList.getForcePause()) {
                                    handler.sendEmptyMessage(MSG_PAUSE);
                                    break;
                                }
                            }
                            // The closing delimiter is written even after an early break.
                            out.write(after);


                            // The cancelled item is dropped and its bytes and count are taken off
                            // the totals. For example, totalSize 350000 minus an orgSize of 100000
                            // leaves 250000. Then either the whole queue is cancelled or the next
                            // item starts.
                            if (TaskList.getSingleCancel()) {
                                in.close();
                                out.close();
                                TaskList.setSingleCancel(false);
                                UploadBean removeBean = TaskList.removeFirstTask();
                                if (removeBean != null) {
                                    TaskList.totalSize -= removeBean.getOrgSize();
                                    TaskList.photoTotal--;
                                    sendUploadBroadcast("update", TaskList.totalSize, TaskList.currentProgress,
                                            TaskList.photoTotal, TaskList.uploadPhoto);
                                }
                                if (TaskList.getCancel()) {
                                    sendUploadBroadcast("cancel", TaskList.totalSize, TaskList.currentProgress,
                                            TaskList.photoTotal, TaskList.uploadPhoto);
                                    TaskList.clear();
                                    TaskList.save();
                                    handler.sendEmptyMessage(MSG_CANCEL);
                                } else {
                                    nextStep();
                                }
                            } else if (TaskList.getPause()) {
                                in.close();
                                out.close();
                                handler.sendEmptyMessage(MSG_PAUSE);
                            } else if (TaskList.getForcePause()) {
                                in.close();
                                out.close();
                                handler.sendEmptyMessage(MSG_FORCE_PAUSE);
                            } else {
                                // Reads the server's reply once, up to 1024 bytes, and treats any
                                // reply that contains "OK" as success.
                                InputStream input = socket.getInputStream();
                                byte[] readByte = new byte[1024];
                                input.read(readByte);
                                String retStr = new String(readByte).trim();

                                input.close();
                                in.close();
                                out.close();
                                if (retStr.contains("OK")) {
                                    // Registers the uploaded file with a GET whose form-encoded
                                    // parameters are added to the URL as a query string.
                                    HttpGet addPicGetRequest = new HttpGet(MainApplication.getInstance().getConfig().host
                                            + "picture/addPic.do");
                                    addPicGetRequest.addHeader("token", MainApplication.getInstance().getUser_2().getToken());

                                    java.util.List<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
                                    getParams.add(new BasicNameValuePair("familyId", data.getFamilyId()));
                                    getParams.add(new BasicNameValuePair("picType", "1"));
                                    getParams.add(new BasicNameValuePair("picDatetime", data.getDateTaken() + ""));
                                    getParams.add(new BasicNameValuePair("rawPicUrl", fileUrl));
                                    // isThumbs follows the compress flag, not whether compression
                                    // actually worked.
                                    if (data.getCompress() == 1) {
                                        getParams.add(new BasicNameValuePair("isThumbs", "1"));
                                    } else {
                                        getParams.add(new BasicNameValuePair("isThumbs", "0"));
                                    }
                                    String paramsStr = EntityUtils
                                            .toString(new UrlEncodedFormEntity(getParams));
                                    addPicGetRequest.setURI(new URI(addPicGetRequest.getURI().toString() + "?"
                                            + paramsStr));
                                    HttpResponse addPicResponse = httpclient.execute(addPicGetRequest);
                                    if (addPicResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                        String addPicResponseString = EntityUtils
                                                .toString(addPicResponse.getEntity()).trim();
                                        LogBabyShow.d("第三个接口--->" + addPicResponseString);
                                        JSONObject addSrcObj = new JSONObject(addPicResponseString);
                                        // The "data" field is the new picture's ID. An empty ID is
                                        // treated as failure.
                                        String addPicId = addSrcObj.getString("data");
                                        // The progress counters advance before the ID is checked,
                                        // so they have moved even when the empty-ID branch throws.
                                        TaskList.currentTotalProgress += data.getOrgSize();
                                        TaskList.currentProgress = TaskList.currentTotalProgress;
                                        TaskList.uploadPhoto++;

                                        if (TaskList.uploadPhoto > TaskList.photoTotal) {
                                            TaskList.uploadPhoto = TaskList.photoTotal;
                                        }
                                        if (!TextUtils.isEmpty(addPicId)) {

                                            UploadBean mUploadBean = TaskList.getFirstTask();
                                            mUploadBean.setPicId(addPicId);
                                            mUploadBean.setUploadTime(sdf.format(new Date()));
                                            recordComplete(mUploadBean);

                                            //删除图片
                                            if (data.getCompress() == 1 && !TextUtils.isEmpty(data.getCompressFilePath())) {
                                                File tempFile = new File(data.getCompressFilePath());
                                                tempFile.delete();
                                            }

                                            // The item is dequeued before nextStep, which runs on
                                            // this executor thread. Its next UploadImageTask is
                                            // queued behind this one and starts after run returns.
                                            TaskList.removeFirstTask();
                                            sendUploadBroadcast("update", TaskList.totalSize, TaskList.currentProgress,
                                                    TaskList.photoTotal, TaskList.uploadPhoto);

                                            TaskChangedSendAblumRefresh();

                                            if (TaskList.getCancel()) {
                                                sendUploadBroadcast("cancel", TaskList.totalSize, TaskList.currentProgress,
                                                        TaskList.photoTotal, TaskList.uploadPhoto);
                                                TaskList.clear();
                                                handler.sendEmptyMessage(MSG_CANCEL);
                                            } else {
                                                nextStep();
                                            }
                                        } else {
                                            throw new Exception("添加图片失败");
                                        }
                                    } else {
                                        throw new Exception("添加图片失败");
                                    }
                                } else {
                                    throw new Exception("上传访问被拒绝");
                                }
                            }

                        } else {
                            throw new UploadImageException(retCode);
                        }

                    } else {
                        throw new Exception("请求接口错误");
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    LogBabyShow.d("ClientProtocolException");
                    handleError(data, e);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogBabyShow.d("IOException");
                    handleError(data, e);
                } catch (UploadImageException e) {
                    // Server code 500006 means not authorised (MSG_NOAUTH). Every other rejected
                    // code is shown through MSG_SIZEOVER with the server's message.
                    Message msg = Message.obtain();
                    if(e.getCode().equals("500006")){
                        msg.what = MSG_NOAUTH;
                        msg.obj = e.getMsg();
                        UploadService.this.handler.sendMessage(msg);
                    }else {
                        msg.what = MSG_SIZEOVER;
                        msg.obj = e.getMsg();
                        UploadService.this.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogBabyShow.d("Exception");
                    handleError(data, e);
                }
            }
        }

        private void handleError(UploadBean item, Exception e) {
            handler.sendEmptyMessage(MSG_ERROR);
        }

    }

    /**
     * 图片上传后保存数据
     */
    private void recordComplete(UploadBean uploadBean) {
        // Moves the item from the waiting-upload table, keyed by dateTaken, to the uploaded
        // tables. It also adds it to the in-memory list that notifyRequest and sendAblumRefresh
        // read.
        dbService.removeWaitUploadDate(uploadBean.getDateTaken());
        dbService.addHasUploadTable(uploadBean.getDateTaken() + "", uploadBean.getFilepath(), uploadBean.getPicType());
        dbService.addUploadImageItem(uploadBean);
        TaskList.getUploadList().add(uploadBean);
    }

    /**
     * Returns true only when nothing is cancelled, paused or force-paused. Otherwise it posts the
     * matching message and returns false. Like UploadImageTask, it can set the pause flag when
     * network settings forbid uploading.
     */
    private boolean checkStatus() {
        boolean isConfigRefuesed = false;
        boolean ischeck = true;
        if (!UploadService.forceUpload.get() && !NetWorkUtils.canUpload(mContext)) {
            isConfigRefuesed = true;
            TaskList.setUploadPause();
        }
        if (TaskList.getCancel()) {
            sendUploadBroadcast("cancel", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal,
                    TaskList.uploadPhoto);
            TaskList.clear();
            handler.sendEmptyMessage(MSG_CANCEL);
            ischeck = false;
        } else if (TaskList.getPause()) {
            if (isConfigRefuesed) {
                handler.sendEmptyMessage(MSG_CONFIG_REFUESD);
            } else {
                handler.sendEmptyMessage(MSG_PAUSE);
            }
            ischeck = false;
        } else if (TaskList.getForcePause()) {
            if (isConfigRefuesed) {
                handler.sendEmptyMessage(MSG_CONFIG_REFUESD);
            } else {
                handler.sendEmptyMessage(MSG_FORCE_PAUSE);
            }
            ischeck = false;
        }
        return ischeck;
    }

    /**
     * Tells the album the queue has changed ("uploadTaskChanged"), which is different from the
     * "refresh" sent at start and at the end.
     */
    private void TaskChangedSendAblumRefresh() {
        Intent refreshIntent = new Intent();
        refreshIntent.setAction("broadcast_update_image");
        refreshIntent.putExtra("type", "uploadTaskChanged");
        mContext.sendBroadcast(refreshIntent);
    }

    /**
     * 200 × 1024 = 204800 bytes: photos larger than this are compressed when their compress flag
     * is 1.
     */
    public static final long COMPRESS_SIZE = 200 * 1024;

    /**
     * Gets the completion broadcast for a video and sends its JSON to addPicJson. A missing extra
     * is passed on as null.
     */
    private BroadcastReceiver addFileForClientReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String addFileForClientJson = intent.getStringExtra("JSON");
                addPicJsonRequest(addFileForClientJson);
            }
        }
    };

    /**
     * Handles the addPicJson reply for a finished video. Only a 200 response with ret "0" moves
     * the queue forward.
     */
    private class addPicJsonDataHandler extends CustomHttpResponseHandler<addPicJsonBean> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, addPicJsonBean response) {
            LogBabyShow.d(TAG + "onSuccess getAccount= ");
            checkStatus();
            // A status other than 200, or a null parsed body, posts nothing, so the queue stays on
            // this item.
            if (statusCode == HttpStatus.SC_OK) {
                if (response != null) {
                    String errorMsg = response.getMsg();
                    String ret = response.getRet();
                    String addPicId = response.getData();
                    // On success, the returned picture ID is stored on the first task when both
                    // are present, and ADD_PICJSON_SUCCUSS still moves the queue on even without
                    // an ID.
                    if ("0".equals(ret)) {
                        LogBabyShow.d(TAG + "成功");
                        if (!TextUtils.isEmpty(addPicId)) {
                            UploadBean mUploadBean = TaskList.getFirstTask();
                            if (mUploadBean != null) {
                                mUploadBean.setPicId(addPicId);
                            }
                        }
                        handler.sendEmptyMessage(ADD_PICJSON_SUCCUSS);
                    } else {
                        LogBabyShow.d(TAG + "失败=" + errorMsg);
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            // A failed request posts MSG_ERROR only when checkStatus passes; otherwise checkStatus
            // has already posted a cancel or pause message.
            if (checkStatus()) {
                handler.sendEmptyMessage(MSG_ERROR);
            }
            LogBabyShow.d(TAG + "parseJson addPicJsonBean= " + errorResponse);
        }

        @Override
        public addPicJsonBean parseJson(String src) {
            LogBabyShow.d(TAG + "parseJson addPicJsonBean= " + src);
            addPicJsonBean bean = null;
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(src, addPicJsonBean.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

    }

    /**
     * Posts the video's JSON to addPicJson.do as the "jsondata" form field, and
     * addPicJsonDataHandler handles the reply.
     */
    private void addPicJsonRequest(String addFileForClientJson) {
        String url = MainApplication.getInstance().getConfig().host + "picture/addPicJson.do";
        RequestParams params = new RequestParams();
        params.put("jsondata", addFileForClientJson);
        NetClient.post(url, params, new addPicJsonDataHandler());
    }


}
