/*
 * Holds a static, process-wide upload queue for topic uploads, along with byte and photo counters
 * and pause and cancel flags, and mirrors most of this into SharedPreferences. Queue changes made
 * through addTaskAll, removeFirstTask, removeTask and clearUploadList, and the pause setters, call
 * save. save writes a JSON snapshot under a key built from UPLOAD_TASKLIST_DATA and the current
 * user's id. The counters are plain public statics that callers update directly. The queue methods
 * lock on the class, while the flags are AtomicBooleans that are read without the lock.
 */
package com.mivaro.babeshow.core.talk;

import android.text.TextUtils;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.home.model.UploadBean;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkTaskList {
    /**
     * Pending tasks are taken from the head of list. uploadList is a separate list that save also
     * writes, and its entries include picId.
     */
    private static LinkedList<UploadBean> list = new LinkedList<UploadBean>();
    private static LinkedList<UploadBean> uploadList = new LinkedList<UploadBean>();
    public static long totalSize = 0;
    public static long currentProgress = 0;//当前正在上传的文件上传多少
    public static long currentTotalProgress = 0;//当前上传总进度
    public static int photoTotal = 0;
    public static int uploadPhoto = 0;
    /**
     * pause and forcePause are written into the saved snapshot; cancel and singleCancel exist only
     * in memory and are reset by clear.
     */
    private static AtomicBoolean pause = new AtomicBoolean(false);
    private static AtomicBoolean forcePause = new AtomicBoolean(false);
    private static AtomicBoolean cancel = new AtomicBoolean(false);
    private static AtomicBoolean singleCancel = new AtomicBoolean(
            false); // 多选状态下是否取消文件上传

    /**
     * Returns the live list, so changes a caller makes after this returns are neither locked nor
     * saved until the next save call.
     */
    public static synchronized LinkedList<UploadBean> getList() {
        return list;
    }

    private TalkTaskList() {

    }

    public static void addTask() {
    }

    /**
     * Only peeks at the head: returns null on an empty queue and removes nothing.
     */
    public static synchronized UploadBean getFirstTask() {
        return list.isEmpty() ? null : list.getFirst();
    }

    public static synchronized void addTaskAll(List<UploadBean> addList) {

        list.addAll(addList);
        save();
    }

    /**
     * Writes preferences only when a task was actually removed; an empty queue returns null
     * without touching storage.
     */
    public static synchronized UploadBean removeFirstTask() {
        UploadBean tmp = null;
        if (list.size() > 0) {
            tmp = list.removeFirst();
            save();
        }

        return tmp;
    }


    public static synchronized int getTaskNum() {
        return list.size();
    }

    /**
     * save runs before the clearing, so the stored snapshot keeps the old queue and counters until
     * the next save. Unlike clear, this leaves the four flags and uploadList alone.
     */
    public static void resetList() {
        save();
        list.clear();
        totalSize = 0;
        currentProgress = 0;
        currentTotalProgress = 0;
        photoTotal = 0;
        uploadPhoto = 0;
    }

    /**
     * With user id "42" the key is "talk_talkupload_task_data_42", so each user has a separate
     * snapshot. If a put throws JSONException, the partly filled object is still written; commit
     * writes synchronously on the calling thread.
     */
    public static synchronized void save() {
        JSONObject saveObj = new JSONObject();
        try {
            saveObj.put("talktotalSize", totalSize);
            saveObj.put("talkcurrentProgress", currentProgress);
            saveObj.put("talkcurrentTotalProgress", currentTotalProgress);
            saveObj.put("talkphotoTotal", photoTotal);
            saveObj.put("talkuploadPhoto", uploadPhoto);
            saveObj.put("talkpause", pause.get());
            saveObj.put("talkforcePause", forcePause.get());
            JSONArray array = new JSONArray();
            for (UploadBean bean : list) {
                JSONObject obj = new JSONObject();
                obj.put("talkorgSize", bean.getOrgSize());
                obj.put("talkfilePath", bean.getFilepath());
                obj.put("talkdatetaken", bean.getDateTaken());
                obj.put("talkfamilyId", bean.getFamilyId());
                obj.put("talkcompress", bean.getCompress());
                obj.put("talkpictype", bean.getPicType());

                // Cover path and upload time are written only when non-empty, so anything reading
                // the snapshot must treat these keys as optional.
                if (!TextUtils.isEmpty(bean.getmVediocoverPath())) {
                    obj.put("talkmvediocoverpath", bean.getmVediocoverPath());
                }
                if (!TextUtils.isEmpty(bean.getUploadTime())) {
                    obj.put("talkuploadTime", bean.getUploadTime());
                }

                array.put(obj);
            }
            saveObj.put("talklist", array);
            JSONArray uploadListArray = new JSONArray();
            for (UploadBean bean : uploadList) {
                JSONObject obj = new JSONObject();
                obj.put("talkorgSize", bean.getOrgSize());
                obj.put("talkfilePath", bean.getFilepath());
                obj.put("talkdatetaken", bean.getDateTaken());
                obj.put("talkfamilyId", bean.getFamilyId());
                // picId is written only for uploadList entries; entries from list carry no picId.
                obj.put("talkpicId", bean.getPicId());
                obj.put("talkcompress", bean.getCompress());
                obj.put("talkpictype", bean.getPicType());

                if (!TextUtils.isEmpty(bean.getmVediocoverPath())) {
                    obj.put("talkmvediocoverpath", bean.getmVediocoverPath());
                }
                if (!TextUtils.isEmpty(bean.getUploadTime())) {
                    obj.put("talkuploadTime", bean.getUploadTime());
                }

                uploadListArray.put(obj);
            }
            saveObj.put("talkuploadList", uploadListArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainApplication
                .getInstance()
                .getPrefs()
                .edit()
                .putString(
                        UPLOAD_TASKLIST_DATA
                                + "_"
                                + MainApplication.getInstance().getUser_2().getId(),
                        saveObj.toString()).commit();

    }

    private static final String CLEAR_JSON = "{totalSize:100,currentProgress:0,currentTotalProgress:0,pause:false,photoTotal:0,uploadPhoto:0,list:[],uploadList:[]}";

    /**
     * 上传进度数据
     */
    public static final String UPLOAD_TASKLIST_DATA = "talk_talkupload_task_data";
    /**
     * 上传暂停配置文件
     */
    public static final String UPLOAD_PAUSE_CONFIG_KEY = "talk_upload_pause_config_key_sp";

    /**
     * Resets every flag and counter in memory, but does not save and does not touch uploadList.
     */
    public static synchronized void clear() {
        list.clear();
        cancel.set(false);
        pause.set(false);
        forcePause.set(false);
        singleCancel.set(false);
        totalSize = 0;
        currentProgress = 0;
        currentTotalProgress = 0;
        photoTotal = 0;
        uploadPhoto = 0;
    }

    /**
     * Only raises the flag and removes no tasks; the flag stays true until clear runs.
     */
    public static void cancelAllTask() {
        cancel.set(true);
    }

    public static boolean getCancel() {
        return cancel.get();
    }

    public static boolean getPause() {
        return pause.get();
    }

    public static boolean getForcePause() {
        return forcePause.get();
    }

    /**
     * Each pause or resume setter saves straight away, so the stored pause state follows the flag.
     */
    public static void setUploadPause() {
        pause.set(true);
        save();
    }

    public static void setUploadResume() {
        pause.set(false);
        save();
    }

    public static void setForcePause() {
        forcePause.set(true);
        save();
    }

    public static void setForceResume() {
        forcePause.set(false);
        save();
    }

    public static synchronized LinkedList<UploadBean> getUploadList() {
        return uploadList;
    }

    /**
     * Swaps the reference, so lists obtained earlier from getUploadList no longer match what save
     * writes.
     */
    public static synchronized void setUploadList(
            LinkedList<UploadBean> uploadList) {
        TalkTaskList.uploadList = uploadList;
    }

    /**
     * Matching is by dateTaken: the first list entry with an equal value stands in for the
     * argument, so remove deletes the stored instance. If nothing matches, the argument's own
     * equals decides. Each list entry's dateTaken must be non-null. For example, with totalSize
     * 5000 and orgSize 1200, totalSize becomes 3800 and photoTotal drops by one.
     */
    public static synchronized boolean removeTask(UploadBean removeTask) {
        for (UploadBean uploadBean : list) {
            if (uploadBean.getDateTaken().equals(removeTask.getDateTaken())) {
                removeTask = uploadBean;
                break;
            }
        }

        boolean ret = list.remove(removeTask);
        if (ret) {
            totalSize -= removeTask.getOrgSize();
            photoTotal--;
            save();
        }
        return ret;
    }

    /**
     * Not synchronized, unlike getUploadList and setUploadList, although save itself takes the
     * class lock.
     */
    public static void clearUploadList() {
        uploadList.clear();
        save();
    }

    public static boolean getSingleCancel() {
        return singleCancel.get();
    }

    /**
     * The value is not persisted, so it is lost when the process restarts.
     */
    public static void setSingleCancel(boolean singleCancel) {
        TalkTaskList.singleCancel.set(singleCancel);
    }

    /**
     * Sums getDuration over entries whose picType is 6. For example, durations 10 and 25 plus one
     * entry of another type give 35. The nested getList calls take the same lock again, which Java
     * allows.
     */
    public static synchronized int getUploadingVideoTime() {
        int uploadingVideoTime = 0;
        int uploadingSize = TalkTaskList.getList().size();
        for (int i = 0; i < uploadingSize; i++) {
            if (TalkTaskList.getList().get(i).getPicType() == 6) {
                uploadingVideoTime += TalkTaskList.getList().get(i)
                        .getDuration();
            }
        }
        return uploadingVideoTime;
    }

}
