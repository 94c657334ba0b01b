/*
 * Shows and controls a batch photo upload in a progress strip inside mainView, reading the static
 * counters and pause flags kept in TaskList. Pause, resume and cancel taps change those flags,
 * then start UploadService and CheckUploadNetService as needed. Progress comes back through the
 * "upload_image_progress_update" broadcast. The receiver registered in the constructor redraws the
 * strip and passes each event to an optional listener. On completion or cancel,
 * sendUploadCompleteBroadcast clears pending database rows, sends an album refresh, posts one
 * server message per family and stops UploadService. close() must be called to unregister the
 * receiver.
 */
package com.mivaro.babeshow.core.photo.fileupload;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.service.CheckUploadNetService;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.core.photo.UploadDetailActivity;
import com.mivaro.babeshow.db.DatabaseService;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

public class UploadController implements View.OnClickListener {
    /**
     * Used for resources, system services and broadcasts; onClick casts it to Activity, so an
     * Activity must be passed when loadInActivity is used.
     */
    private Context context;
    /**
     * Root of the progress strip: it holds the progress bar, the pause and cancel icons and the
     * info text, and it is shown or hidden as a whole.
     */
    private View mainView;
    private ProgressBar uploadProgressBar;
    private ImageView btnPause;
    private ImageView btnCancel;
    private TextView uploadInfoText;
    private UploadProgressReceiver mUploadProgressReceiver;
    /**
     * Only used to clear the pending-image rows once an upload finishes or is cancelled.
     */
    private DatabaseService dbService;

    /**
     * Views are looked up before the receiver is registered, because a broadcast could otherwise
     * reach onReceive while the view fields are still null.
     */
    public UploadController(Context context, View mainView) {
        this.context = context;
        this.mainView = mainView;
        dbService = new DatabaseService(context);
        init();
        initBroadcastReceiver();
    }

    /**
     * The ids must exist in mainView's layout, or the setOnClickListener calls below fail on null
     * views.
     */
    private void init() {
        uploadProgressBar = (ProgressBar) mainView.findViewById(R.id.progress);
        btnPause = (ImageView) mainView.findViewById(R.id.pause_task);
        btnCancel = (ImageView) mainView.findViewById(R.id.cancel_task);
        uploadInfoText = (TextView) mainView.findViewById(R.id.upload_info);
        btnPause.setOnClickListener(new UploadPause());
        btnCancel.setOnClickListener(new CancelUpload());
    }

    /**
     * Walks the running-service list and returns true on the first entry whose class name matches
     * UploadService; it returns false when nothing matches.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (UploadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The percentage uses float division. With currentProgress 512 and totalSize 2048 it is 0.25 *
     * 100 = 25. When both are 0, 0/0 is NaN, which casts to 0.
     */
    public void showProgressView() {
        int showProgress = (int) ((float) TaskList.currentProgress / TaskList.totalSize * 100);
        uploadProgressBar.setProgress(showProgress);
        int taskNum = TaskList.getTaskNum();
        // The strip is only made visible here, never hidden, so a finished batch is left to the
        // receiver's "complete" branch to hide.
        if (taskNum > 0 && showProgress < 100) {
            mainView.setVisibility(View.VISIBLE);
        }
        String info="";
        // While either pause flag is set, the wait text and the stop icon are shown; otherwise the
        // running text and the play icon. With photoTotal 10 and uploadPhoto 3, the text gets 7,
        // 3, 10 as its arguments.
        if (TaskList.getPause() || TaskList.getForcePause()) {
            info = context.getString(R.string.upload_images_info_wait, TaskList.photoTotal - TaskList.uploadPhoto, TaskList.uploadPhoto, TaskList.photoTotal);
            btnPause.setImageResource(R.drawable.button_stop_default);
        }else if (!TaskList.getPause() && !TaskList.getForcePause()) {
            info = context.getString(R.string.upload_images_info, TaskList.photoTotal - TaskList.uploadPhoto, TaskList.uploadPhoto, TaskList.photoTotal);
            btnPause.setImageResource(R.drawable.button_play_default);
        }
        uploadInfoText.setText(info);
    }

    public void load() {
        initUploadTask();
    }

    /**
     * True while TaskList holds at least one task, whether that task is running or paused.
     */
    public boolean isShowing() {
        int taskNum = TaskList.getTaskNum();
        return taskNum > 0;
    }

    /**
     * 绑定mainView可以点击
     */
    public void loadInActivity(){
        mainView.setOnClickListener(this);
    }

    /**
     * If no tasks are in memory, TaskList.restore() is tried. Tasks it brings back are set to a
     * normal pause, so they wait for a user resume instead of starting on their own.
     */
    private void initUploadTask() {
        int taskNum = TaskList.getTaskNum();
        if (taskNum > 0) {
            showProgressView();
            startCheckNetService();
        } else {
            TaskList.restore();
            if (TaskList.getTaskNum() > 0) {
                //暂停上传
                TaskList.setUploadPause();
                //根据当前进程显示View
                int showProgress = (int) ((float) TaskList.currentProgress / TaskList.totalSize * 100);
                // Uses the same 0–100 percentage as showProgressView; a restored batch already at
                // 100% stays hidden.
                if (showProgress < 100)
                    mainView.setVisibility(View.VISIBLE);
                showProgressView();
                //开始任务校验
                startCheckNetService();
            }
        }
    }

    /**
     * A force pause is what the play/pause button and the mobile-data dialog's cancel set. The
     * receiver's "resume" branch, the cancel dialog's cancel button and the network retry only
     * look at the normal flag.
     */
    public void setUploadTaskPause() {
        TaskList.setForcePause();
        uploadInfoText.setText(context.getString(R.string.upload_images_info_wait, TaskList.photoTotal - TaskList.uploadPhoto, TaskList.uploadPhoto, TaskList.photoTotal));
        btnPause.setImageResource(R.drawable.button_stop_default);
    }

    /**
     * A normal pause is set by the cancel tap while the dialog is open, by a failed network check,
     * and on restore.
     */
    public void setUploadTaskNomalPause() {
        TaskList.setUploadPause();
        uploadInfoText.setText(context.getString(R.string.upload_images_info_wait, TaskList.photoTotal - TaskList.uploadPhoto, TaskList.uploadPhoto, TaskList.photoTotal));
        btnPause.setImageResource(R.drawable.button_stop_default);
    }

    /**
     * If uploading is not allowed on the current network and a SIM is ready, the user is asked
     * whether to continue on mobile data. With no SIM, the task is normally paused and a toast is
     * shown. Only an allowed network resumes at once.
     */
    public void setUploadTaskResume() {
        if (!NetWorkUtils.canUpload(context)) {
            if (NetWorkUtils.isSimCardReady(context)) {
                displayForceUpload();
            } else {
                setUploadTaskNomalPause();
                Toast.makeText(context, "网络异常,请重试~", Toast.LENGTH_LONG).show();
            }
        } else {
            taskResume();
        }
    }

    /**
     * Same network checks and results as setUploadTaskResume; this is the entry the cancel
     * dialog's cancel button uses.
     */
    public void setUploadTaskNomalResume() {
        if (!NetWorkUtils.canUpload(context)) {
            if (NetWorkUtils.isSimCardReady(context)) {
                displayForceUpload();
            } else {
                setUploadTaskNomalPause();
                Toast.makeText(context, "网络异常,请重试~", Toast.LENGTH_LONG).show();
            }
        } else {
            taskResume();
        }
    }

    /**
     * Clears whichever pause flag is set and then starts UploadService. CheckUploadNetService is
     * started with type 1 and records whether the network was Wi-Fi at resume time.
     */
    public void taskResume() {
        if (TaskList.getPause()) TaskList.setUploadResume();
        if (TaskList.getForcePause()) TaskList.setForceResume();
        Intent intent = new Intent(context, UploadService.class);
        context.startService(intent);
        uploadInfoText.setText(context.getString(R.string.upload_images_info, TaskList.photoTotal - TaskList.uploadPhoto, TaskList.uploadPhoto, TaskList.photoTotal));
        btnPause.setImageResource(R.drawable.button_play_default);
        Intent checkNetIntent = new Intent(context, CheckUploadNetService.class);
        checkNetIntent.putExtra("type", 1);
        checkNetIntent.putExtra("orgNetIsWifi", NetWorkUtils.isWifi(context));
        context.startService(checkNetIntent);
    }

    /**
     * The upload button sets UploadService.forceUpload before taskResume, so the service starts
     * with mobile data already allowed. The cancel button force-pauses instead.
     */
    private void displayForceUpload() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        dialogBuilder.withButton1Text("上传")
                .withButton2Text("取消")
                .withMessage("当前为4G/3G/2G网络环境，是否继续上传？")
                .withEffect(Effectstype.RotateBottom)
                .withDuration(200)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UploadService.forceUpload.set(true);
                        taskResume();
                        dialogBuilder.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setUploadTaskPause();
                        dialogBuilder.dismiss();
                    }
                }).show();
    }

    private void initBroadcastReceiver() {
        // Sets the action on the static broadcastIntent shared by every instance, so
        // sendUploadBroadcast sends on this action only after some instance has been constructed.
        broadcastIntent.setAction("upload_image_progress_update");
        mUploadProgressReceiver = new UploadProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upload_image_progress_update");
        context.registerReceiver(mUploadProgressReceiver, intentFilter);
    }

    /**
     * Must be called before the owner is destroyed; the receiver was registered on context, and
     * calling this twice would unregister it twice.
     */
    public void close() {
        if (mUploadProgressReceiver != null)
            context.unregisterReceiver(mUploadProgressReceiver);
    }

    /**
     * Runs on each progress broadcast. If the strip is hidden, it first redraws it from TaskList's
     * own counters, then overwrites the bar and text with the values from the intent.
     */
    private final class UploadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // Missing extras give total 100 and current 0, so the bar shows 0%.
            long total = intent.getLongExtra("total", 100);
            long current = intent.getLongExtra("current", 0);
            int photoTotal = intent.getIntExtra("totalPics", 0);
            int uploadPhoto = intent.getIntExtra("uploadPics", 0);
            if(mainView.getVisibility()!=View.VISIBLE){
                int showProgress = (int) ((float) TaskList.currentProgress / TaskList.totalSize * 100);
                int taskNum = TaskList.getTaskNum();
                if(taskNum>0&&showProgress<100){
                    mainView.setVisibility(View.VISIBLE);
                }
                if (TaskList.getPause() || TaskList.getForcePause()) {
                    uploadInfoText.setText(context.getString(R.string.upload_images_info_wait, TaskList.photoTotal - TaskList.uploadPhoto, TaskList.uploadPhoto, TaskList.photoTotal));
                    btnPause.setImageResource(R.drawable.button_stop_default);
                }else if (!TaskList.getPause() && !TaskList.getForcePause()) {
                    uploadInfoText.setText(context.getString(R.string.upload_images_info, TaskList.photoTotal - TaskList.uploadPhoto, TaskList.uploadPhoto, TaskList.photoTotal));
                    btnPause.setImageResource(R.drawable.button_play_default);
                }
            }
            int showProgress = (int) ((float) current / total * 100);
            uploadProgressBar.setProgress(showProgress);
            String info="";
            if (TaskList.getPause() || TaskList.getForcePause()) {
                info = context.getString(R.string.upload_images_info_wait, photoTotal - uploadPhoto, uploadPhoto, photoTotal);
            }else if (!TaskList.getPause() && !TaskList.getForcePause()) {
                info = context.getString(R.string.upload_images_info, photoTotal - uploadPhoto, uploadPhoto, photoTotal);
            }
            uploadInfoText.setText(info);
            // "complete" and "cancel" both hide the strip. Each type with a listener branch
            // forwards the whole intent, so the listener can read its extras.
            if ("complete".equals(type) || "cancel".equals(type)) {
                mainView.setVisibility(View.GONE);
                if(mOnReceiverProgressBroadcast!=null){
                    mOnReceiverProgressBroadcast.onProgressUpdate(intent);
                }
            } else if ("pause".equals(type)) {
                info = context.getString(R.string.upload_images_info_wait, photoTotal - uploadPhoto, uploadPhoto, photoTotal);
                uploadInfoText.setText(info);
                btnPause.setImageResource(R.drawable.button_stop_default);
                if(mOnReceiverProgressBroadcast!=null){
                    mOnReceiverProgressBroadcast.onProgressUpdate(intent);
                }
                // The flag is set after the listener runs, so the listener still sees the state
                // from before the pause. "forcePause" below leaves TaskList unchanged.
                TaskList.setUploadPause();
            } else if ("forcePause".equals(type)) {
                info = context.getString(R.string.upload_images_info_wait, photoTotal - uploadPhoto, uploadPhoto, photoTotal);
                uploadInfoText.setText(info);
                btnPause.setImageResource(R.drawable.button_stop_default);
                if(mOnReceiverProgressBroadcast!=null){
                    mOnReceiverProgressBroadcast.onProgressUpdate(intent);
                }
            } else if ("update".equals(type)) {
                if(mOnReceiverProgressBroadcast!=null){
                    mOnReceiverProgressBroadcast.onProgressUpdate(intent);
                }
            } else if ("remove".equals(type)) {
                if(mOnReceiverProgressBroadcast!=null){
                    mOnReceiverProgressBroadcast.onProgressUpdate(intent);
                }
            } else if ("resume".equals(type)) {
                // Unlike the other branches, the text here uses TaskList's counters instead of the
                // intent's extras.
                uploadInfoText.setText(context.getString(R.string.upload_images_info, TaskList.photoTotal - TaskList.uploadPhoto, TaskList.uploadPhoto, TaskList.photoTotal));
                btnPause.setImageResource(R.drawable.button_play_default);
                if(mOnReceiverProgressBroadcast!=null){
                    mOnReceiverProgressBroadcast.onProgressUpdate(intent);
                }
            }else if ("update_each_picture".equals(type)) {
                if(mOnReceiverProgressBroadcast!=null){
                    long imageTotal = intent.getLongExtra("imageSize", 0);
                    long currentProgress = intent.getLongExtra("imageProgress", 0);
                    mOnReceiverProgressBroadcast.onEachImageProgressUpdate(imageTotal,currentProgress);
                }
            }
        }
    }

    /**
     * Toggles the pause state. If either flag is set, it resumes through the network check;
     * otherwise it force-pauses.
     */
    private final class UploadPause implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (TaskList.getForcePause() || TaskList.getPause()) {
                setUploadTaskResume();
            } else if (!TaskList.getForcePause() && !TaskList.getPause()){
                setUploadTaskPause();
            }
        }
    }

    /**
     * Pauses a running upload before asking, so nothing uploads while the dialog is open, and
     * resets the detail screen's shared percentage to 0.
     */
    private final class CancelUpload implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            UploadDetailActivity.precent = 0;
            if (!TaskList.getForcePause() && !TaskList.getPause()) {
                setUploadTaskNomalPause();
            }
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
            dialogBuilder
                    .withButton1Text("确定")
                    .withButton2Text("取消")
                    .withMessage("确认取消上传吗?")
                    .withEffect(Effectstype.Fall)
                    .withDuration(200)
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The complete broadcast is sent before TaskList.clear(), because
                            // sendUploadCompleteBroadcast and its helpers read the counters and
                            // upload list that clear() would reset. Any exception dismisses the
                            // dialog and shows a failure toast.
                            try {
                                TaskList.cancelAllTask();
                                dialogBuilder.dismiss();
                                sendUploadCompleteBroadcast();
                                TaskList.clear();
                            } catch (Exception e) {
                                dialogBuilder.dismiss();
                                Toast.makeText(context, "取消上传任务失败", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resumes only a normal pause. An upload the user had force-paused
                            // before tapping cancel stays paused.
                            if (TaskList.getPause() && !TaskList.getForcePause())
                                setUploadTaskNomalResume();
                            dialogBuilder.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Opens UploadDetailActivity with a slide animation; this only fires once loadInActivity has
     * set this controller as mainView's listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context,UploadDetailActivity.class);
        UITool.openWindow((Activity) context,intent, R.anim.activity_slide_right_in,R.anim.activity_slide_left_out);
    }

    /**
     * 发送上传进度广播更新进度
     */
    private static Intent broadcastIntent = new Intent();

    /**
     * Fills the shared intent with the same extras that onReceive reads, and limits delivery to
     * this app's package. Each call overwrites the previous extras.
     */
    public void sendUploadBroadcast(String type, long total, long current, int totalPics, int uploadPics) {
        broadcastIntent.putExtra("type", type);
        broadcastIntent.putExtra("total", total);
        broadcastIntent.putExtra("current", current);
        broadcastIntent.putExtra("totalPics", totalPics);
        broadcastIntent.putExtra("uploadPics", uploadPics);
        broadcastIntent.setPackage(context.getPackageName());
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * 完成上传
     */
    public void sendUploadCompleteBroadcast() {
        // The success toast only appears when uploaded items were recorded. sendAblumRefresh must
        // run before notifyRequest, because notifyRequest clears the upload list that
        // sendAblumRefresh reads.
        sendUploadBroadcast("complete", TaskList.totalSize, TaskList.currentProgress, TaskList.photoTotal, TaskList.uploadPhoto);
        if (TaskList.getUploadList().size() > 0)
            Toast.makeText(context, "上传任务完成", Toast.LENGTH_SHORT).show();
        dbService.clearAllWaitUploadImages();
        sendAblumRefresh();
        notifyRequest();
    }

    /**
     * 发送服务器请求
     */
    private void notifyRequest() {
        // Groups uploaded items by family id and sends one message per family, listing its pic ids
        // in order. For family A with a photo id p1 and a video id v1, picIds is "p1,v1" and the
        // content reports 1 photo and 1 video.
        List<UploadBean> uploadList = TaskList.getUploadList();
        if (uploadList.size() > 0) {
            HashMap<String, List<UploadBean>> familyMap = new HashMap<>();
            String familyId;
            for (UploadBean mUploadBean : uploadList) {
                familyId = mUploadBean.getFamilyId();
                List<UploadBean> itemList;
                if (familyMap.containsKey(familyId)) {
                    itemList = familyMap.get(familyId);
                    itemList.add(mUploadBean);
                } else {
                    itemList = new ArrayList<>();
                    itemList.add(mUploadBean);
                    familyMap.put(familyId, itemList);
                }
            }
            for (String key : familyMap.keySet()) {
                List<UploadBean> itemList = familyMap.get(key);
                int len = itemList.size();
                StringBuffer picIds = new StringBuffer();
                int uploadPhotoSize = 0, uploadVideoSize = 0;
                for (int i = 0; i < len; i++) {
                    if (i > 0)
                        picIds.append(",");
                    // picType 1为照片，4为视频
                    if (itemList.get(i).getPicType() == 1) {
                        uploadPhotoSize++;
                    } else if (itemList.get(i).getPicType() == 4) {
                        uploadVideoSize++;
                    }
                    picIds.append(itemList.get(i).getPicId());
                }
                RequestParams params = new RequestParams();
                // If a family's items are neither type 1 nor type 4, both counts stay 0 and no
                // "content" parameter is added, though picIds is still sent.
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
                // Both response handlers are empty, so the result of each request is ignored and
                // cleanup below runs at once, without waiting for replies.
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
        // Runs even when the list is empty. Every .jpeg in the app's files directory is deleted
        // and UploadService is stopped.
        TaskList.clearUploadList();
        FileUtils.deleteSpecificFiles(context.getFilesDir().toString(), ".jpeg");
        context.stopService(new Intent(context,UploadService.class));
    }

    /**
     * 发送相册刷新广播
     */
    private void sendAblumRefresh() {
        // A non-empty upload list is reported as "uploadComplete" and an empty one as
        // "uploadCancel", both on the "broadcast_update_image" action.
        List<UploadBean> uploadList = TaskList.getUploadList();
        Intent intent;
        if (uploadList.size() > 0) {
            intent = new Intent();
            intent.setAction("broadcast_update_image");
            intent.putExtra("type", "uploadComplete");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            intent = new Intent();
            intent.setAction("broadcast_update_image");
            intent.putExtra("type", "uploadCancel");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Receives the forwarded progress intents and per-image byte progress from onReceive.
     */
    public interface OnReceiverProgressBroadcast{
        void onProgressUpdate(Intent intent);
        void onEachImageProgressUpdate(long total,long current);
    }

    /**
     * One listener at a most; each call site checks it for null, so leaving it unset or setting
     * null turns the callbacks off.
     */
    private OnReceiverProgressBroadcast mOnReceiverProgressBroadcast;

    public void setOnReceiverProgressBroadcast(OnReceiverProgressBroadcast mOnReceiverProgressBroadcast) {
        this.mOnReceiverProgressBroadcast = mOnReceiverProgressBroadcast;
    }

    /**
     * 开始检查网络
     */
    private void startCheckNetService(){
        // Type 0 marks a check started on load or restore, compared with type 1 from taskResume;
        // the extra records whether the start network was Wi-Fi.
        Intent checkNetIntent = new Intent(context, CheckUploadNetService.class);
        checkNetIntent.putExtra("type", 0);
        checkNetIntent.putExtra("orgNetIsWifi", NetWorkUtils.isWifi(context));
        context.startService(checkNetIntent);
    }
}
