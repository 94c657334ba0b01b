/*
 * Uploads the photos and videos attached to a new topic or reply one at a time, then posts the
 * topic or reply with the picture ids the server returned. onStartCommand queues the files in
 * TalkTaskList's static queue and starts the head task. Photos run in UploadImageTask on a
 * single-thread pool: getFileUrl, compression, a raw-socket multipart upload, then addPic. Videos
 * first upload a cover through UploadVedioCoverimg, then the file through TalkPPYunUploadManager,
 * and are finished by an addPicJson call. Each finished task posts to the main-thread handler,
 * which drops the queue head, broadcasts progress and calls nextStep. When the queue is empty,
 * notifyRequest joins the collected ids and sends the post through addTalkRequest.
 */
package com.mivaro.babeshow.core.talk;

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
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.home.model.UploadData;
import com.mivaro.babeshow.core.photo.exception.UploadImageException;
import com.mivaro.babeshow.core.photo.videoupload.ChannelBean;
import com.mivaro.babeshow.core.photo.videoupload.FileUtil;
import com.mivaro.babeshow.core.photo.videoupload.UploadVedioCoverimg;
import com.mivaro.babeshow.core.photo.videoupload.addPicJsonBean;
import com.mivaro.babeshow.core.talk.bean.AddReplyReq;
import com.mivaro.babeshow.core.talk.bean.AddTalkReq;
import com.mivaro.babeshow.core.talk.bean.AddTalkResp;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.LogBabyShow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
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
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started-only service. The queue, the counters and the pause and cancel flags are static
 * members of TalkTaskList, so they outlive any one instance. The instance keeps only the current
 * request, the broadcast intent and the id list.
 */
public class UploadTalkService extends Service
{
    private static String TAG = "UploadTalkService=";
    /**
     * Message codes read by handler. Codes 2, 4, 6, 7, 8, 9 and 14 broadcast a status and stop the
     * service. Codes 3 and 5 post the talk. Codes 10, 11 and 12 move the queue forward.
     */
    public static final int MSG_PAUSE = 2;
    public static final int MSG_COMPLETE = 3;
    public static final int MSG_ERROR = 4;
    public static final int MSG_CANCEL = 5;
    public static final int MSG_SIZEOVER = 6;
    public static final int MSG_CONFIG_REFUESD = 7;
    public static final int MSG_EXCEPTION_PAUSE = 8;
    public static final int MSG_FORCE_PAUSE = 9;
    public static final int MSG_UPLOAD_COVERIMG = 10;
    public static final int ADD_PICJSON_SUCCUSS = 11;
    public static final int NEXT_STEP = 12;
    public static final int UPDATE_PICJSON_SUCCUSS = 13;
    public static final int FILE_NOT_FOUND = 14;
    /**
     * 200 * 1024 = 204800 bytes.
     */
    public static final long COMPRESS_SIZE = 200*1024;					//200K

    //线程池
    private static ExecutorService threadPool = Executors.newSingleThreadExecutor();
    //是否强制上传
    public static AtomicBoolean forceUpload = new AtomicBoolean(false);
    /**
     * Formats the upload time stored on each finished task through setUploadTime.
     */
    public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
    /**
     * One Intent is reused for every status broadcast. onStartCommand sets its action, and each
     * send overwrites the common extras. imageSize and imageProgress, added only by
     * sendUploadEachImageBroadcast, stay on the intent and go out again with later plain
     * broadcasts.
     */
    private Intent broadcastIntent = new Intent();
    /**
     * The comma-separated ids sent as picIds. The resumed-video path appends "id," straight away,
     * and notifyRequest appends ids from the upload list. It is only ever appended to, so it lasts
     * as long as this instance.
     */
    private StringBuilder picIds = new StringBuilder();

    private Context mContext;
    private AddTalkReq addtalkreq;
    private AddReplyReq addreplyReq;
    /**
     * These are true only when a topic or reply is posted with no files. addTalkDataHandler uses
     * them to pick its toast. Both are reset at every start command.
     */
    private boolean isOutputTalkWithoutPicAndVideo = false;
    private boolean isOutputTalkDetailWithoutPicAndVideo = false;
    /**
     * 0 when a topic request was given and 1 for a reply. It is passed to the video upload
     * manager.
     */
    private int talkType;
    /**
     * Taken from the "isShare" extra, so it can be null. The handlers compare with "1".equals,
     * which treats null as not shared.
     */
    private String isShare = "0";
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates the
     * service, the main thread. Worker threads post here, which keeps toasts, queue changes and
     * the next dispatch on the main thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String content;
            switch (msg.what)
            {
                //上传任务暂停
                case MSG_PAUSE:
                    // Sent by nextStep, or by the image task after a file's bytes were written,
                    // when TalkTaskList reports a pause. The queue is kept for a later start
                    // command.
                    Toast.makeText(mContext, "上传任务暂停", Toast.LENGTH_SHORT).show();
                    sendUploadBroadcast("pause", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    UploadTalkService.this.stopSelf();
                    break;
                //上传完成
                case MSG_COMPLETE:
                    // nextStep sends this once the queue is empty. afterTask then posts the talk
                    // with the collected ids and stops the network check service.
                    if (TalkTaskList.getUploadList().size() > 0)
                    {

                    }
                    afterTask();
                    break;
                //发生异常
                case MSG_ERROR:
                    // Sent for failed HTTP or socket calls in the image task, for a failing video
                    // upload result, and for a failed or unparsable addPicJson response.
                    Toast.makeText(mContext, "发生异常", Toast.LENGTH_SHORT).show();
                    sendUploadBroadcast("fail", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    UploadTalkService.this.stopSelf();
                    break;
                //所有上传任务取消
                case MSG_CANCEL:
                    // A full cancel also goes through afterTask, so ids uploaded before the cancel
                    // are still posted with the talk.
                    Toast.makeText(mContext, "所有上传任务取消", Toast.LENGTH_SHORT).show();
                    afterTask();
                    break;
                //显示提示信息，上传失败
                case MSG_SIZEOVER:
                    // obj is a String: the cover-upload failure text, the retCode wrapped by
                    // UploadImageException, or the msg of an addPicJson reply whose ret isn't "0".
                    content = (String) msg.obj;
                    Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
                    sendUploadBroadcast("fail", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    UploadTalkService.this.stopSelf();
                    break;
                //相册配置请求失败
                case MSG_CONFIG_REFUESD:
                    // Broadcasts "remind" with no toast and stops the service.
                    sendUploadBroadcast("remind", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    UploadTalkService.this.stopSelf();
                    break;
                //发生异常导致暂停
                case MSG_EXCEPTION_PAUSE:
                    Toast.makeText(mContext, "发生异常导致上传中断", Toast.LENGTH_SHORT).show();
                    sendUploadBroadcast("pause", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    UploadTalkService.this.stopSelf();
                    break;
                //上传任务手动暂停
                case MSG_FORCE_PAUSE:
                    Toast.makeText(mContext, "上传任务已手动暂停", Toast.LENGTH_SHORT).show();
                    sendUploadBroadcast("forcePause", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    UploadTalkService.this.stopSelf();
                    break;
                //视频封面图片上传完成
                case MSG_UPLOAD_COVERIMG:
                    // obj holds the cover's fileUrl and downloadUrl, built in uploadCoverImg. The
                    // video task uploads the current queue head. If the queue emptied meanwhile,
                    // nothing is started.
                    UploadBean ub = TalkTaskList.getFirstTask();
                    if (ub != null)
                    {
                        //上传视频
                        if (threadPool.isShutdown())
                        {
                            threadPool = Executors.newSingleThreadExecutor();
                        }
                        threadPool.execute(new UploadVedioTask(ub, (GetFileUrlResp.Data) msg.obj));
                    }
                    break;
                //上传PPY成功后调用addPicJsonRequest请求成功
                case ADD_PICJSON_SUCCUSS:
                    // obj is the flag given to addPicJsonDataHandler: true for a head task that
                    // already had a picId, false for a video finished through the receiver.
                    UploadBean mUploadBean = TalkTaskList.getFirstTask();
                    Boolean isPPYunimport = (Boolean) msg.obj;
                    if (mUploadBean != null)
                    {
                        mUploadBean.setUploadTime(sdf.format(new Date()));
                        // In the true case the id was already appended to picIds, so recording the
                        // task too would make notifyRequest add the same id a second time.
                        if (!isPPYunimport)
                        {
                            recordComplete(mUploadBean);
                        }

                        // currentTotalProgress is the byte sum of finished tasks. Resetting
                        // currentProgress to it drops the partial video bytes. Example: 1,000,000
                        // done plus a 3,000,000-byte video gives 4,000,000 for both.
                        TalkTaskList.currentTotalProgress = TalkTaskList.currentTotalProgress + mUploadBean.getOrgSize();
                        TalkTaskList.currentProgress = TalkTaskList.currentTotalProgress;
                    }
                    TalkTaskList.uploadPhoto++;
                    // Keeps the count within the total. Example: photoTotal 3 and uploadPhoto 3
                    // gives 4 after the increment, which is cut back to 3.
                    if (TalkTaskList.uploadPhoto > TalkTaskList.photoTotal)
                    {
                        TalkTaskList.uploadPhoto = TalkTaskList.photoTotal;
                    }
                    // The head is removed only after its size and count were applied, because the
                    // steps above read it through getFirstTask.
                    TalkTaskList.removeFirstTask();

                    sendUploadBroadcast("update", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    nextStep();
                    break;
                // Sent by the image task after a finished upload or a single-item cancel.
                case NEXT_STEP:
                    nextStep();
                    break;
                // Raised when FileInputStream can't open the chosen file, whether the original or
                // the compressed copy.
                case FILE_NOT_FOUND:
                    Toast.makeText(mContext, "所选文件不可读", Toast.LENGTH_SHORT).show();
                    sendUploadBroadcast("fail", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    UploadTalkService.this.stopSelf();
                    break;
            }
        }
    };

    /**
     * PPY上传成功的addJsonData接口获取
     *
     * @param addFileForClientJson addJsonData接口需要的参数
     */
    private void addPicJsonRequest(String addFileForClientJson, Boolean isPPYunimport)
    {
        // Posts the JSON text as the "jsondata" form field. The flag travels with the response
        // handler and decides whether the returned id goes straight into picIds or onto the head
        // task.
        String url = MainApplication.getInstance().getConfig().host + "picture/addPicJson.do";
        RequestParams params = new RequestParams();
        params.put("jsondata", addFileForClientJson);
        NetClient.post(url, params, new addPicJsonDataHandler(isPPYunimport));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = this;

        // An earlier instance's onDestroy leaves the static pool shut down, and execute on a
        // shut-down executor throws RejectedExecutionException, so a new one is made here.
        if (threadPool.isShutdown())
        {
            threadPool = Executors.newSingleThreadExecutor();
            if (!threadPool.isShutdown())
            {

            }
            System.gc();
        }

        // PPY上传成功，调用addPic调用成功
        IntentFilter addFileForClientFilter = new IntentFilter("Talk.PPYun.Upload.Succuss.Broadcast");
        // From API 33 the overload with RECEIVER_NOT_EXPORTED limits the receiver to broadcasts
        // from this app. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(addFileForClientReceiver, addFileForClientFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(addFileForClientReceiver, addFileForClientFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent carries no request, so no task is started.
        if (intent == null)
        {
            return START_STICKY_COMPATIBILITY;
        }
        // Reset here so a media post following a text-only post doesn't reuse the text-only
        // toasts.
        isOutputTalkWithoutPicAndVideo = false;
        isOutputTalkDetailWithoutPicAndVideo = false;

        // A new file list replaces whatever TalkTaskList held. Without "file_data" the existing
        // queue is resumed further down.
        if (intent.getSerializableExtra("file_data") != null)
        {
            TalkTaskList.clear();
        }

        // Either extra may be missing. When both are present the topic request wins, both here and
        // in notifyRequest.
        addtalkreq = (AddTalkReq) intent.getSerializableExtra("addTalkReq");
        addreplyReq = (AddReplyReq) intent.getSerializableExtra("addreplyReq");
        isShare = intent.getStringExtra("isShare");
        String isActivityTopic = intent.getStringExtra("activity_topic");

        if (addtalkreq != null)
        {
            talkType = 0;

            // Only the exact value "activity_topic" sends topic progress on the detail action, the
            // same action used for replies.
            if (isActivityTopic != null && isActivityTopic.equals("activity_topic"))
            {
                broadcastIntent.setAction("talkdetail_broadcast_upload");

            }
            else
            {
                broadcastIntent.setAction("talk_broadcast_upload");
            }
        }
        else if (addreplyReq != null)
        {
            talkType = 1;
            broadcastIntent.setAction("talkdetail_broadcast_upload");
        }

        // The same "file_data" extra that decided the clear above.
        UploadData fileData = (UploadData) intent.getSerializableExtra("file_data");
        if (fileData != null)
        {
            // A new (or retried) post: files recorded by an earlier failed run are not posted again.
            TalkTaskList.clearUploadList();
            Intent refreshIntent = new Intent();
            refreshIntent.setAction("talk_broadcast_update_image");
            refreshIntent.putExtra("type", "refresh");
            sendBroadcast(refreshIntent);

            List<UploadBean> fileList = fileData.getFileList();
            // The sizes are added to whatever totals TalkTaskList already holds. Example: files of
            // 300,000 and 500,000 bytes raise totalSize by 800,000, and photoTotal below rises by
            // 2.
            int len = fileList.size();
            for (int i = 0; i < len; i++)
            {
                TalkTaskList.totalSize = TalkTaskList.totalSize + fileList.get(i).getOrgSize();
            }

            TalkTaskList.photoTotal = TalkTaskList.photoTotal + fileList.size();

            if (fileList.size() > 0)
            {
                // "addTask" goes out with the new totals before the files are queued.
                sendUploadBroadcast("addTask", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);

                TalkTaskList.addTaskAll(fileList);
                UploadBean uploadbean = TalkTaskList.getFirstTask();
                if (uploadbean != null)
                {
                    // A head task with a picId already has a server id. It skips the upload and
                    // goes straight to addPicJson with the flag set to true.
                    if (uploadbean.getPicId() != null)
                    {//走PPY，调用addPic接口成功，没有调用addJsonData接口
                        updatePPYunPicId(uploadbean);
                    }
                    else
                    {
                        // Type 6 starts with the cover upload and type 5 with the image task. A
                        // head of any other type starts nothing.
                        if (uploadbean.getPicType() == 6)
                        {

                            // checkStatus returns true in every case, so this check always passes.
                            boolean isStatusChecked = checkStatus();
                            if (isStatusChecked)
                            {
                                //上传封面图片
                                uploadCoverImg(TalkTaskList.getFirstTask());
                            }
                        }
                        else if (uploadbean.getPicType() == 5)
                        {
                            threadPool.execute(new UploadImageTask(TalkTaskList.getFirstTask()));
                        }
                    }
                }
            }
            else
            {
                // With no files the post is sent at once. The matching flag makes the success
                // handler show its text-only toast.
                if (addtalkreq != null)
                {
                    isOutputTalkWithoutPicAndVideo = true;
                    addTalkRequest(addtalkreq);

                }
                else if (addreplyReq != null)
                {
                    isOutputTalkDetailWithoutPicAndVideo = true;
                    addTalkRequest(addreplyReq);
                }
            }
        }
        else
        {
            // A start without "file_data" resumes the stored queue. A video head restarts from its
            // cover upload; otherwise an image upload is started for the head.
            if (TalkTaskList.getTaskNum() > 0)
            {
                if (TalkTaskList.getFirstTask() != null && TalkTaskList.getFirstTask().getPicType() == 6)
                {
                    //上传视频封面图片
                    boolean isStatusChecked = checkStatus();
                    if (isStatusChecked)
                    {
                        uploadCoverImg(TalkTaskList.getFirstTask());
                    }
                }
                else
                {
                    threadPool.execute(new UploadImageTask(TalkTaskList.getFirstTask()));
                }
            }
        }

        // START_NOT_STICKY: after its process is killed the service is not restarted until a new
        // start command arrives.
        return START_NOT_STICKY;
    }

    /**
     * Returns the text after the last "/". Example: "/sdcard/a/b.jpg" gives "b.jpg". With no "/",
     * lastIndexOf gives -1 and the whole string is returned.
     */
    public static String getNameFromPath(String value)
    {
        String filename;
        int start = 0;

        start = value.lastIndexOf("/");
        filename = value.substring(start + 1);
        return filename;

    }

    /**
     * The image task spells this same boundary inline, so any change here must be made there too.
     */
    public static final String BOUNDARY = "-------------------------acebdf13572468";

    /**
     * 发送每次上传成功后状态到显示页面，这里可以做扩展
     *
     * @param type
     * @param total
     * @param current
     */

    private void sendUploadBroadcast(String type, long total, long current, int totalPics, int uploadPics)
    {
        // Sends the overall status on the action chosen in onStartCommand. type is the status
        // word, such as "update", "pause", "fail" or "success", and the sizes are byte counts.
        broadcastIntent.putExtra("uploadTalkstatus", type);
        broadcastIntent.putExtra("totalsize", total);
        broadcastIntent.putExtra("crrentsize", current);
        broadcastIntent.putExtra("totalPics", totalPics);
        broadcastIntent.putExtra("uploadPics", uploadPics);
        mContext.sendBroadcast(broadcastIntent);
    }

    /**
     * 发送每次上传每一张图片成功后状态到显示页面，这里可以做扩展
     *
     * @param type
     * @param total
     * @param current
     */

    private void sendUploadEachImageBroadcast(String type, long total, long current, int totalPics, int uploadPics, long imageSize, long imageProgress)
    {
        // Same extras as sendUploadBroadcast plus one file's size and bytes sent. The image task
        // sends these with "update_each_picture" and the video progress callback with "update".
        broadcastIntent.putExtra("uploadTalkstatus", type);
        broadcastIntent.putExtra("totalsize", total);
        broadcastIntent.putExtra("crrentsize", current);
        broadcastIntent.putExtra("totalPics", totalPics);
        broadcastIntent.putExtra("uploadPics", uploadPics);
        broadcastIntent.putExtra("imageSize", imageSize);
        broadcastIntent.putExtra("imageProgress", imageProgress);
        mContext.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // shutdownNow interrupts a running upload thread and drops any queued runnables.
        threadPool.shutdownNow();
        // forceUpload is static, so without this reset it would carry into the next run.
        forceUpload.set(false);

        // Pairs with the registration in onCreate.
        unregisterReceiver(addFileForClientReceiver);
    }

    private void notifyRequest()
    {
        // Groups the finished tasks by familyId, then walks every group and appends each picId to
        // picIds. The grouping only changes the order in which ids are appended.
        List<UploadBean> uploadList = TalkTaskList.getUploadList();
        if (uploadList.size() > 0)
        {
           HashMap<String, List<UploadBean>> map = new HashMap<String, List<UploadBean>>();
            for (UploadBean mUploadBean : uploadList)
            {
                String familyId = mUploadBean.getFamilyId();
                if (map.containsKey(familyId))
                {
                    List<UploadBean> itemList = map.get(familyId);
                    itemList.add(mUploadBean);
                }
                else
                {
                    List<UploadBean> itemList = new ArrayList<UploadBean>();
                    itemList.add(mUploadBean);
                    map.put(familyId, itemList);
                }
            }
            for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); )
            {
                String key = it.next();
                List<UploadBean> itemList = map.get(key);
                int uploadPhotoSize = 0;
                int uploadVideoSize = 0;
                int len = itemList.size();
                // A comma goes in only when picIds is non-empty and doesn't already end in one.
                // Example: "a," from a resumed video plus "b" gives "a,b", not "a,,b".
                for (int i = 0; i < len; i++)//第一个元素前不需要拼接
                {
                    if (picIds.length() > 0 && picIds.charAt(picIds.length() - 1) != ',')
                            picIds.append(",");
                    // The per-type counts are kept per family group and reset for each one.
                    if (itemList.get(i).getPicType() == 5)
                    {
                        uploadPhotoSize = uploadPhotoSize + 1;
                    }
                    else if (itemList.get(i).getPicType() == 6)
                    {
                        uploadVideoSize = uploadVideoSize + 1;
                    }
                    picIds.append(itemList.get(i).getPicId());
                }
            }

        }
        // The talk is posted even when the id list is empty, for example after a cancel before any
        // upload finished.
        if (addtalkreq != null)
        {
            addtalkreq.setPicIds(picIds.toString());
            addTalkRequest(addtalkreq);
        }
        else if (addreplyReq != null)
        {
            addreplyReq.setPicIds(picIds.toString());
            addTalkRequest(addreplyReq);
        }
        // Clears the finished-task list, then calls FileUtils.deleteSpecificFiles on the app files
        // directory with the ".jpeg" suffix.
        TalkTaskList.clearUploadList();
        FileUtils.deleteSpecificFiles(this.getFilesDir().toString(), ".jpeg");
        // stopSelf is called right after the post is queued, without waiting for its response.
        stopSelf();
    }

    private void afterTask()
    {
        // The talk is posted first, then the network check service is stopped.
        notifyRequest();
        stopCheckNetService();
    }

    /**
     * 停止CheckService
     */
    private void stopCheckNetService()
    {
        // Stops CheckUploadNetService. If it isn't running, stopService has no effect.
        Intent checkNetIntent = new Intent(mContext, CheckUploadNetService.class);
        mContext.stopService(checkNetIntent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not offered. The service is driven only through start commands.
        return null;
    }

    /**
     * 循环上传
     */
    private void nextStep()
    {
        // Starts the next queued task, or ends the run when the queue is empty. It runs on the
        // main thread through the ADD_PICJSON_SUCCUSS and NEXT_STEP messages.
        if (TalkTaskList.getTaskNum() > 0)
        {

            //上传服务暂停
            if (TalkTaskList.getPause())
            {
                handler.sendEmptyMessage(MSG_PAUSE);
            }
            else if (TalkTaskList.getForcePause())
            {
                handler.sendEmptyMessage(MSG_FORCE_PAUSE);
            }
            else
            {
                if (TalkTaskList.getTaskNum() > 0)
                {
                    UploadBean uploadbean = TalkTaskList.getFirstTask();
                    if (uploadbean != null)
                    {
                        // Same dispatch as onStartCommand: a known picId goes to addPicJson, type
                        // 6 to the cover upload and type 5 to the image pool.
                        if (uploadbean.getPicId() != null)
                        {

                            updatePPYunPicId(uploadbean);
                        }
                        else
                        {
                            if (uploadbean.getPicType() == 6)
                            {
                                boolean isStatusChecked = checkStatus();
                                if (isStatusChecked)
                                {
                                    uploadCoverImg(TalkTaskList.getFirstTask());
                                }
                            }
                            else if (uploadbean.getPicType() == 5)
                            {
                                threadPool.execute(new UploadImageTask(TalkTaskList.getFirstTask()));
                            }
                        }
                    }
                }
            }
        }
        //上传完成
        else
        {
            // "success" is broadcast before MSG_COMPLETE, so listeners see it before the talk post
            // is sent.
            sendUploadBroadcast("success", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
            handler.sendEmptyMessage(MSG_COMPLETE);
        }
    }

    /**
     * 上传视频封面图片，成功后发送MSG_UPLOAD_COVERIMG
     */
    private void uploadCoverImg(UploadBean data)
    {
        // The cover upload always uses familyId "0". A failure is shown and ends the run as failed.
        String coverImagePath = data.getmVediocoverPath();
        // The cover path is stored on the task. The listener's callbacks turn the result into
        // handler messages.
        GetFileUrlReq mFileUrlReq = new GetFileUrlReq(false, coverImagePath);
        mFileUrlReq.setFamilyId("0");
        // On success the two URLs are packed into a GetFileUrlResp.Data and sent as
        // MSG_UPLOAD_COVERIMG. The handler then submits the video upload on the pool.
        UploadVedioCoverimg updateFileTask = new UploadVedioCoverimg(mFileUrlReq, new UploadVedioCoverimg.UploadListenner()
        {
            @Override
            public void uploadSuccess(String url, String downloadUrl)
            {
                Message msg = handler.obtainMessage();
                msg.what = MSG_UPLOAD_COVERIMG;
                GetFileUrlResp.Data data = new GetFileUrlResp.Data();
                data.setDownloadUrl(downloadUrl);
                data.setFileUrl(url);
                msg.obj = data;
                handler.sendMessage(msg);
            }

            @Override
            public void uploadFail(String returnMsg)
            {
                handler.obtainMessage(MSG_SIZEOVER, returnMsg).sendToTarget();
            }
        });
        // This call starts the cover upload. Its result arrives only through the listener above.
        updateFileTask.getFileUrl();
    }

    /**
     * 上传视频任务类(PPY接口)
     */
    private final class UploadVedioTask implements Runnable, TalkPPYunUploadManager.IProgressListener {
        /**
         * Uploads one video file with the cover URLs from uploadCoverImg. The queue moves on only
         * through ADD_PICJSON_SUCCUSS, which the receiver's addPicJson call triggers.
         */
        private UploadBean data;
        /**
         * Passed as -1 to executeUploadTask.
         */
        private long inputFid = -1;
        /**
         * Replaced in the constructor by the task's own file path.
         */
        private String filePath = FileUtil.sdPath + "testtest.mp4";
        private GetFileUrlResp.Data respdata;

        public UploadVedioTask(UploadBean data, GetFileUrlResp.Data respdata) {
            this.data = data;
            this.filePath = data.getFilepath();
            this.respdata = respdata;
        }

        public void run() {
            if (checkStatus()) {

                // The manager receives the handler, this object as its progress listener, the
                // cover data and talkType.
                TalkPPYunUploadManager.UploadResult up = TalkPPYunUploadManager.getInstance().executeUploadTask(inputFid, filePath, this, data, respdata, handler,talkType);
                // Fail, cancel and request-fail results all end the run through MSG_ERROR. Other
                // results send nothing from here.
                if (TalkPPYunUploadManager.UploadResult.UPLOAD_FAIL == up || TalkPPYunUploadManager.UploadResult.UPLOAD_CANCEL == up || TalkPPYunUploadManager.UploadResult.UPLOAD_REQUEST_FAIL == up) {
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }

        @Override
        public void progress(long cur, long total){
            TalkTaskList.currentProgress = TalkTaskList.currentTotalProgress + cur;
            sendUploadEachImageBroadcast("update", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto,data.getOrgSize(),cur);
        }

        @Override
        public void setChannelBean(ChannelBean channelBean) {

        }

    }

    /**
     * 图片上传前调用getFileUrl请求类
     */
    private final class UploadImageTask implements Runnable {
        /**
         * Uploads one photo. It asks getFileUrl.do for upload URLs, compresses the file, posts it
         * as multipart over a raw socket, then registers it through addPic.do and stores the
         * returned picId on the queue head. Every outcome ends in one handler message.
         */
        private UploadBean data;

        public UploadImageTask(UploadBean data) {
            this.data = data;
        }

        public void run() {
            try {
                // The same client is used again for the addPic call further down.
                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter("http.protocol.content-charset", Charset.forName("UTF-8"));
                HttpPost httpPost = new HttpPost(MainApplication.getInstance().getConfig().host + "upload/getFileUrl.do");
                // The name joins the user id, the current millisecond time and the file's base
                // name. Example: user "12" and "/x/b.jpg" give "12" + millis + "b.jpg".
                String fileName = MainApplication.getInstance().getUser_2().getId() + System.currentTimeMillis() + getNameFromPath(data.getFilepath());
                long fileSize = data.getOrgSize();
                long picDate = data.getDateTaken();
                String familyId = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId();
                httpPost.addHeader("token", MainApplication.getInstance().getUser_2().getToken());
                List<NameValuePair> postParams = new ArrayList<NameValuePair>(5);
                // getFileUrl is always sent familyId "0". addPic below uses the current family's
                // id.
                postParams.add(new BasicNameValuePair("familyId", "0"));
                postParams.add(new BasicNameValuePair("fileName", fileName));
                postParams.add(new BasicNameValuePair("fileSize", fileSize + ""));
                postParams.add(new BasicNameValuePair("picDate", picDate + ""));
                httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
                HttpResponse httpResponse = httpclient.execute(httpPost);
                String ret = "";
                // 判断是否请求成功
                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity entity = httpResponse.getEntity();
                    ret = EntityUtils.toString(entity).trim();
                }
                if (TextUtils.isEmpty(ret))
                {
                    throw new Exception("请求接口错误");
                }
                JSONObject jsonObj = new JSONObject(ret);
                // A missing "ret" key throws JSONException, which the last catch turns into
                // MSG_ERROR.
                String retCode = jsonObj.getString("ret");
                // A ret other than "0" becomes UploadImageException. Its message is toasted
                // through MSG_SIZEOVER, which ends the run as failed.
                if (!retCode.equals("0"))
                {
                    throw new UploadImageException(retCode);
                }
                // getString throws when a key is missing, so "downloadUrl" must be present even
                // though its value isn't kept.
                JSONObject beanData = jsonObj.getJSONObject("data");
                beanData.getString("downloadUrl");
                String fileUrl = beanData.getString("fileUrl");
                // salUrl is where the bytes are sent. fileUrl is later passed to addPic as
                // rawPicUrl.
                String url = beanData.getString("salUrl");
                //记录压缩标志位
                data.setCompress(1);
                File file;
                try
                {
                    //真实存储路径
                    String originName = data.getFilepath();

                    // Splits at the last dot. With no dot, lastIndexOf gives -1 and substring(0,
                    // -1) throws, so the catch uploads the original file.
                    int lastIndex = originName.lastIndexOf(".");
                    String prefixName = originName.substring(0, lastIndex);
                    String lastName = originName.substring(lastIndex, originName.length());

                    // Example: "/x/b.jpg" becomes "/x/b_compress" + millis + ".jpg", so the
                    // original is never overwritten.
                    data.setCompressFilePath(prefixName + "_compress" + System.currentTimeMillis() + lastName);
                    // A false result is turned into an exception so the catch below falls back to
                    // the original.
                    boolean status = BitmapUtils.getImageCompress2(originName, data.getCompressFilePath(), 200);
                    if (!status)
                    {
                        throw new Exception("compress error");
                    }
                    file = new File(data.getCompressFilePath());
                    //记录压缩大小
                    data.setCompressSize(file.length());
                    System.gc();

                }
                catch (Exception e)
                {
                    // On any compression error the original file is uploaded, and compressSize is
                    // not set here.
                    file = new File(data.getFilepath());
                }

                // The part header: CRLF, then "--" and the boundary as the delimiter, then the
                // disposition and content type, then an empty line before the file bytes.
                StringBuilder sb = new StringBuilder();
                sb.append("\r\n");
                sb.append("-------------------------");
                sb.append("--acebdf13572468");
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
                sb.append("Content-Type: image/jpeg\r\n");
                sb.append("\r\n");
                byte[] before = sb.toString().getBytes("UTF-8");
                // The closing delimiter ends with an extra "--", as multipart/form-data requires
                // for the last part.
                byte[] after = ("\r\n-------------------------" + "--acebdf13572468" + "--\r\n").getBytes("UTF-8");
                URL uploadUrl = new URL(url);
                // URL.getPort returns -1 when the URL names no port, so 80 is used.
                Socket socket = new Socket(uploadUrl.getHost(), uploadUrl.getPort() < 0 ? 80 : uploadUrl.getPort());
                OutputStream out = socket.getOutputStream();
                PrintStream ps = new PrintStream(out, true, "UTF-8");
                // The request line carries the full URL, not just its path.
                ps.println("POST " + url + " HTTP/1.1");
                ps.println("Host: " + uploadUrl.getHost());
                ps.println("User-Agent:  Mozilla/5.0");
                ps.println("Connection: Keep-Alive");
                ps.println("Content-Type: multipart/form-data; boundary=-------------------------" + "acebdf13572468");
                // Must equal the bytes sent after the headers. Example: a 120-byte preamble, a
                // 50,000-byte file and a 45-byte ending give 50165.
                ps.println("Content-Length: " + String.valueOf(before.length + file.length() + after.length));
                ps.println();
                InputStream in = new FileInputStream(file);
                out.write(before);
                // Progress goes out after every 40 KB chunk. Example: a 100,000-byte file sends at
                // 40960, 81920 and 100000 bytes.
                byte[] buf = new byte[40 * 1024];
                int len = -1;
                int total = 0;
                while ((len = in.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                    total += len;
                    if (data.getCompress() == 1)
                    {
                        sendUploadEachImageBroadcast("update_each_picture", TalkTaskList.totalSize, TalkTaskList.currentProgress + total, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto, data.getCompressSize(), total);;
                    }
                    else if (data.getCompress() == 0)
                    {
                        sendUploadEachImageBroadcast("update_each_picture", TalkTaskList.totalSize, TalkTaskList.currentProgress + total, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto, data.getOrgSize(), total);;
                    }
                    // Once the whole file is sent, a further broadcast reports the file's original
                    // size as done.
                    if (total >= file.length())
                    {
                        if (data.getCompress() == 0)
                        {
                            sendUploadBroadcast("update_each_picture", TalkTaskList.totalSize, TalkTaskList.currentProgress + data.getOrgSize(), TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                        }
                        else
                        {
                            sendUploadBroadcast("update_each_picture", TalkTaskList.totalSize, TalkTaskList.currentProgress + data.getOrgSize(), TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                        }
                    }
                }
                // Cancel and pause are checked only after the whole body has been written.
                out.write(after);
                // A single-item cancel drops the head and takes its size and count out of the
                // totals, so the progress shown stays consistent.
                if (TalkTaskList.getSingleCancel()) //单一图片取消
                {
                    in.close();
                    out.close();
                    TalkTaskList.setSingleCancel(false);
                    UploadBean removeBean = TalkTaskList.removeFirstTask();
                    if (removeBean != null)
                    {
                        TalkTaskList.totalSize = TalkTaskList.totalSize - removeBean.getOrgSize();
                        TalkTaskList.photoTotal = TalkTaskList.photoTotal - 1;
                        sendUploadBroadcast("update", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    }
                    // A full cancel also saves the emptied list, then posts whatever was already
                    // uploaded through MSG_CANCEL.
                    if (TalkTaskList.getCancel())//全部取消
                    {
                        sendUploadBroadcast("cancel", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                        TalkTaskList.clear();
                        TalkTaskList.save();
                        handler.sendEmptyMessage(MSG_CANCEL);
                    }
                    else
                    {
                        handler.sendEmptyMessage(NEXT_STEP);
                    }
                    return;
                }
                // The head stays queued, so a later start command uploads it again from the start.
                if (TalkTaskList.getPause())
                {
                    in.close();
                    out.close();
                    //暂停
                    handler.sendEmptyMessage(MSG_PAUSE);
                    return;
                }
                if (TalkTaskList.getForcePause())
                {
                    in.close();
                    out.close();
                    handler.sendEmptyMessage(MSG_FORCE_PAUSE);
                    return;
                }

                // One read of at most 1024 bytes. The check below needs "OK" in it, as a status
                // line like "HTTP/1.1 200 OK" contains.
                InputStream input = socket.getInputStream();
                byte[] readByte = new byte[1024];
                input.read(readByte);
                String retStr = new String(readByte);
                retStr = retStr.trim();
                input.close();
                in.close();
                out.close();
                if (!retStr.contains("OK"))
                    throw new Exception("上传访问被拒绝");
                //调用addPic接口
                HttpGet addPicGetRequest = new HttpGet(MainApplication.getInstance().getConfig().host + "picture/addPic.do");
                addPicGetRequest.addHeader("token", MainApplication.getInstance().getUser_2().getToken());
                List<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
                getParams.add(new BasicNameValuePair("familyId", familyId));
                getParams.add(new BasicNameValuePair("picType", "5"));
                getParams.add(new BasicNameValuePair("picDatetime", data.getDateTaken() + ""));
                getParams.add(new BasicNameValuePair("rawPicUrl", fileUrl));
                String paramsStr = EntityUtils.toString(new UrlEncodedFormEntity(getParams));
                addPicGetRequest.setURI(new URI(addPicGetRequest.getURI().toString() + "?" + paramsStr));
                HttpResponse addPicResponse = httpclient.execute(addPicGetRequest);
                if (addPicResponse.getStatusLine().getStatusCode() != 200)
                    throw new Exception("添加图片失败");
                HttpEntity addPicEntity = addPicResponse.getEntity();
                String addPicResponseString = EntityUtils.toString(addPicEntity).trim();
                JSONObject addSrcObj = new JSONObject(addPicResponseString);
                // "data" holds the new picture id.
                String addPicId = addSrcObj.getString("data");
                // The counters advance before the id is checked below.
                TalkTaskList.currentProgress = TalkTaskList.currentProgress + data.getOrgSize();
                TalkTaskList.uploadPhoto = TalkTaskList.uploadPhoto + 1;
                if (TalkTaskList.uploadPhoto > TalkTaskList.photoTotal)
                {
                    TalkTaskList.uploadPhoto = TalkTaskList.photoTotal; //此处为了防止上传多张照片出现uploadPhoto值大于photoTotal值
                }
                if (TextUtils.isEmpty(addPicId))
                {
                    throw new Exception("添加图片失败");
                }
                else
                {
                    // The queue head is taken as the task just uploaded. It gets the id and goes
                    // into the upload list that notifyRequest reads.
                    UploadBean mUploadBean = TalkTaskList.getFirstTask();
                    mUploadBean.setPicId(addPicId);
                    mUploadBean.setUploadTime(sdf.format(new Date()));
                    recordComplete(mUploadBean);

                    //上传成功且压缩成功后，删除文件资源
                    if (data.getCompress() == 1 && !TextUtils.isEmpty(data.getCompressFilePath()))
                    {
                        File file_delete = new File(data.getCompressFilePath());
                        // The copy is removed now. notifyRequest also removes ".jpeg" files
                        // when the batch ends.
                        file_delete.delete();
                    }
                    TalkTaskList.removeFirstTask();
                }
                // Sent after the head is removed, so the counts include this photo.
                sendUploadBroadcast("update", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                // A full cancel raised during this upload takes effect here, after the photo was
                // registered.
                if (TalkTaskList.getCancel())
                {
                    sendUploadBroadcast("cancel", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    TalkTaskList.clear();
                    handler.sendEmptyMessage(MSG_CANCEL);
                }
                else
                {
                    // the next task starts on the main thread: a video's cover upload needs its looper
                    handler.sendEmptyMessage(NEXT_STEP);
                }
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                handleError(data, e);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                handler.sendEmptyMessage(FILE_NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                handleError(data, e);
            }
            catch (UploadImageException e)
            {
                // The exception's message, built from retCode, becomes the MSG_SIZEOVER toast.
                Message msg = Message.obtain();
                msg.what = MSG_SIZEOVER;
                msg.obj = e.getMsg();
                handler.sendMessage(msg);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                handleError(data, e);
            }
        }

        private void handleError(UploadBean item, Exception e)
        {
            handler.sendEmptyMessage(MSG_ERROR);
        }
    }

    /**
     * 记录已完成的任务
     *
     * @param uploadBean 已上传的文件
     */

    private void recordComplete(UploadBean uploadBean)
    {
        // The upload list is what notifyRequest turns into picIds. It is cleared when a new post
        // starts and after each post is sent.
        TalkTaskList.getUploadList().add(uploadBean);
    }

    /**
     * 检查状态
     *
     * @return true可以继续 false不可以
     */
    private boolean checkStatus()
    {
        // Returns true in every case, so each caller always goes ahead.
        return true;
    }

    //PPY上传成功后执行的广播
    private BroadcastReceiver addFileForClientReceiver = new BroadcastReceiver() {

        // Listens for "Talk.PPYun.Upload.Succuss.Broadcast" and sends its "JSON" extra to
        // addPicJson with the flag false. The returned id is then set on the head task and
        // recorded.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String addFileForClientJson = intent.getStringExtra("JSON");
                addPicJsonRequest(addFileForClientJson, false);
            }
        }
    };

    /**
     * Registers a head task that already has a server id. It rebuilds the addPicJson body from
     * fields stored on the task and sends it with the flag true, so the id goes into picIds as
     * soon as the reply is "0".
     */
    private void updatePPYunPicId(UploadBean uploadbean) {
        JSONObject addFileForClientJson = new JSONObject();
        try
        {
            addFileForClientJson.put("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
            addFileForClientJson.put("picType", uploadbean.getPicType());
            addFileForClientJson.put("rawPicUrl", uploadbean.getSalFileUrl());
            addFileForClientJson.put("videoId", uploadbean.getVideoId());//此处PPY返回来的ID
            addFileForClientJson.put("categoryId", uploadbean.getCategoryId());
            addFileForClientJson.put("userId", uploadbean.getUserId());
            addFileForClientJson.put("channelName", uploadbean.getChannelName());
            addFileForClientJson.put("channelSummary", uploadbean.getChannelSummary());//简介
            addFileForClientJson.put("coverImage", uploadbean.getCoverImage());
            addFileForClientJson.put("channelId", uploadbean.getChannelId());
            addFileForClientJson.put("length", uploadbean.getLength());
            addFileForClientJson.put("channelWebId", uploadbean.getChannelWebId());
            // Always sent as 0.
            addFileForClientJson.put("duration", 0);//播放时长
            addFileForClientJson.put("picDatetime", uploadbean.getPicDatetime());
            addFileForClientJson.put("fid", uploadbean.getFid());
            addPicJsonRequest(addFileForClientJson.toString(), true);

        }
        catch (JSONException e)
        {
           // A JSONException is only logged and no message is sent, so the queue stops at this
           // task.
           LogBabyShow.i(TAG, "PPY addFileForClientJson===>" + e.getMessage());
        }
    }

    /**
     * Handles the addTopic and addReply responses. Only a 200 status with a parsed body leads to a
     * broadcast; any other success callback does nothing.
     */
    private class addTalkDataHandler extends CustomHttpResponseHandler<AddTalkResp>
    {

        @Override
        public void onSuccess(int statusCode, Header[] headers, AddTalkResp addTalkResp)
        {
            LogBabyShow.d(TAG + "onSuccess getAccount= ");
            if (statusCode == 200 && addTalkResp != null)
            {
                String errorMsg = addTalkResp.getMsg();
                String ret = addTalkResp.getRet();
                // The queue is cleared on every parsed reply, whatever ret says.
                TalkTaskList.clear();
                if ("0".equals(ret))
                {
                    //成功
                    LogBabyShow.d(TAG + "成功");
                    // A shared post gets the topic toast and posts a FocusEvent with update type 0
                    // through EventBus, ahead of the text-only checks.
                    if ("1".equals(isShare))
                    {
                        Toast.makeText(UploadTalkService.this.getApplicationContext(), "话题发布成功", Toast.LENGTH_SHORT).show();
                        Event.FocusEvent focusEvent = new Event.FocusEvent();
                        focusEvent.setUpdateType(0);
                        EventBus.getDefault().post(focusEvent);
                    }
                    else if (isOutputTalkWithoutPicAndVideo == true)
                    {
                        Toast.makeText(UploadTalkService.this.getApplicationContext(), "话题发布成功", Toast.LENGTH_SHORT).show();
                    }
                    else if (isOutputTalkDetailWithoutPicAndVideo == true)
                    {
                        Toast.makeText(UploadTalkService.this.getApplicationContext(), "跟帖发布成功", Toast.LENGTH_SHORT).show();
                    }

                    // Sent for every ret "0", whatever toast was shown.
                    sendUploadBroadcast("pushoutsuccess", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);

                }
                else if ("1400048".equals(ret))
                {
                    // For ret "1400048" the toast appears only for text-only posts, but
                    // "hasSensitivewords" is broadcast in every case.
                    if (isOutputTalkWithoutPicAndVideo == true || isOutputTalkDetailWithoutPicAndVideo == true)
                    {
                        Toast.makeText(UploadTalkService.this.getApplicationContext(), "内容有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
                    }
                    sendUploadBroadcast("hasSensitivewords", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                }
                else
                {
                    // Any other ret is reported as a failed post, and the server's msg is only
                    // logged.
                    sendUploadBroadcast("addtalkfail", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
                    Toast.makeText(UploadTalkService.this.getApplicationContext(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    LogBabyShow.d(TAG + "失败=" + errorMsg);
                }

            }
        }

        /**
         * A network or HTTP failure broadcasts "addtalkfail" without clearing the queue.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s) {
            LogBabyShow.d(TAG + "parseJson AddTalkResp= " + s);
            sendUploadBroadcast("addtalkfail", TalkTaskList.totalSize, TalkTaskList.currentProgress, TalkTaskList.photoTotal, TalkTaskList.uploadPhoto);
            Toast.makeText(UploadTalkService.this.getApplicationContext(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
        }

        /**
         * Returns null when Gson can't parse the body, which makes onSuccess skip all handling.
         */
        @Override
        public AddTalkResp parseJson(String res)
        {
            LogBabyShow.d(TAG + "parseJson AddTalkResp= " + res);
            AddTalkResp resp = null;
            try
            {
                Gson gson = new Gson();
                resp = gson.fromJson(res, AddTalkResp.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return resp;
        }
    }

    /**
     * Posts a reply. picIds is the comma list built in notifyRequest.
     */
    private void addTalkRequest(AddReplyReq addreplyReq)
    {
        String url = MainApplication.getInstance().getConfig().host + "reply/addReply.do";// 服务器
        RequestParams params = new RequestParams();
        params.put("topicId", addreplyReq.getTopicId());         //主贴ID
        params.put("replyContent", addreplyReq.getReplyContent());  //帖子内容
        params.put("picIds", addreplyReq.getPicIds());         //图片信息，pic1,pic2
        NetClient.post(url, params, new addTalkDataHandler());
    }

    /**
     * Posts a topic with its circle, title, content, type and parentId, plus the comma list in
     * picIds.
     */
    private void addTalkRequest(AddTalkReq addtalkreq)
    {
        String url = MainApplication.getInstance().getConfig().host + "topic/addTopic.do";// 服务器
        RequestParams params = new RequestParams();
        params.put("circleId", addtalkreq.getCircleId());
        params.put("topicTitle", addtalkreq.getTopicTitle());     //标题
        params.put("topicContent", addtalkreq.getTopicContent());  //内容
        params.put("topicType", addtalkreq.getTopicType());
        params.put("picIds", addtalkreq.getPicIds());          //图片信息，pic1,pic2
        params.put("parentId", addtalkreq.getParentId());
        NetClient.post(url, params, new addTalkDataHandler());
    }

    /**
     * Handles the addPicJson response for one queued video. On ret "0" it stores the id by the
     * flag's rule and sends ADD_PICJSON_SUCCUSS, which advances the queue.
     */
    private class addPicJsonDataHandler extends CustomHttpResponseHandler<addPicJsonBean>
    {
        private Boolean isPPYunimport;

        public addPicJsonDataHandler(Boolean isPPYunImport)
        {
            isPPYunimport = isPPYunImport;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, addPicJsonBean addPicJsonBean)
        {
            LogBabyShow.d(TAG + "onSuccess getAccount= ");
            if (statusCode == 200 && addPicJsonBean != null)
            {
                String errorMsg = addPicJsonBean.getMsg();
                String ret = addPicJsonBean.getRet();
                String addPicId = addPicJsonBean.getData();

                if ("0".equals(ret))
                {
                    //成功
                    LogBabyShow.d(TAG + "成功");
                    Message msg = Message.obtain();
                    msg.what = ADD_PICJSON_SUCCUSS;
                    msg.obj = isPPYunimport;
                    // True: the task was registered earlier, so its id goes straight into picIds
                    // with a trailing comma. False: the id is set on the head task, and
                    // ADD_PICJSON_SUCCUSS records that task.
                    if (isPPYunimport)
                    {
                        picIds.append(addPicId);
                        picIds.append(",");
                    }
                    else
                    {
                        // An empty id leaves the head's picId unchanged, yet the success message
                        // is still sent.
                        if (!TextUtils.isEmpty(addPicId))
                        {
                            UploadBean mUploadBean = TalkTaskList.getFirstTask();
                            if (mUploadBean != null)
                            {
                                mUploadBean.setPicId(addPicId);
                            }
                        }

                    }
                    handler.sendMessage(msg);
                }
                else
                {
                    // A ret other than "0" is toasted and ends the run as failed.
                    Message msg = Message.obtain();
                    msg.what = MSG_SIZEOVER;
                    msg.obj = errorMsg;
                    handler.sendMessage(msg);
                    LogBabyShow.d(TAG + "失败=" + errorMsg);
                }

            }
            else
            {
                // A status other than 200, or a body Gson couldn't parse, ends the run through
                // MSG_ERROR.
                handler.sendEmptyMessage(MSG_ERROR);
            }
        }

        /**
         * A network failure stops the queue through MSG_ERROR.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s) {
            handler.sendEmptyMessage(MSG_ERROR);
            LogBabyShow.d(TAG + "parseJson addPicJsonBean= " + s);
        }

        /**
         * Returns null when Gson can't parse the body, which onSuccess treats as an error.
         */
        @Override
        public addPicJsonBean parseJson(String res)
        {
            LogBabyShow.d(TAG + "parseJson addPicJsonBean= " + res);
            addPicJsonBean resp = null;
            try
            {
                Gson gson = new Gson();
                resp = gson.fromJson(res, addPicJsonBean.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return resp;
        }
    }

}
