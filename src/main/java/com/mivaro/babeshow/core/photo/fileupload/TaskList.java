/*
 * Holds the app-wide photo and video upload queue in static state: a pending list, a second list
 * that save() stores with picId, progress counters, and pause and cancel flags. Most changes call
 * save(), which writes the counters, both pause flags and both lists as JSON into
 * SharedPreferences under a key ending in the current user's id. restore() reads that JSON back,
 * and clear() resets it. Callers can read the head with getFirstTask or take it with
 * removeFirstTask. sortFile drops incoming files whose path is already in either list.
 */
package com.mivaro.babeshow.core.photo.fileupload;

import android.text.TextUtils;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskList {

	/**
	 * save, restore and clear add "_" and the current user's id to this key, so each user keeps a
	 * separate queue.
	 */
	public static final String UPLOAD_TASKLIST_DATA = "upload_task_data";
	public static final String UPLOAD_PAUSE_CONFIG_KEY = "upload_pause_config_key_sp";
	private static LinkedList<UploadBean> list = new LinkedList<UploadBean>();
	/**
	 * sortFile also checks these entries, and unlike the pending list each one is saved with its
	 * picId.
	 */
	private static LinkedList<UploadBean> uploadList = new LinkedList<UploadBean>();
	public static long totalSize = 0;
	public static long currentProgress = 0;
	public static long currentTotalProgress = 0;
	public static int photoTotal = 0;
	public static int uploadPhoto =0;
	/**
	 * save stores pause and forcePause; cancel and singleCancel exist only in memory and start
	 * false after a restart.
	 */
	private static AtomicBoolean pause = new AtomicBoolean(false);
	private static AtomicBoolean forcePause = new AtomicBoolean(false);
	private static AtomicBoolean cancel = new AtomicBoolean(false);
	private static AtomicBoolean singleCancel = new AtomicBoolean(false);
	/**
	 * restore uses this when nothing is stored, and clear writes it; org.json accepts the unquoted
	 * keys.
	 */
	private static final String CLEAR_JSON = "{totalSize:100,currentProgress:0,currentTotalProgress:0,pause:false,forcePause:false,photoTotal:0,uploadPhoto:0," + "list:" + "[]" + "," + "uploadList:" + "[]" + "}";

	/**
	 * Returns the live list itself, so callers that iterate it do so outside the class lock.
	 */
	public synchronized static LinkedList<UploadBean> getList() {
		return list;
	}

	private TaskList() {

	}

	public static void addTask() {

	}

	/**
	 * Only looks at the head; it returns null instead of throwing when the queue is empty.
	 */
	public static synchronized UploadBean getFirstTask() {
		if (list.isEmpty()) {
			return null;
		}
		return list.getFirst();
	}

	public synchronized static void addTaskAll(List<UploadBean> addList) {
		list.addAll(addList);
		save();
	}

	/**
	 * On an empty queue it returns null and skips the save.
	 */
	public synchronized static UploadBean removeFirstTask() {
		UploadBean result = null;
		if (list.size() > 0) {
			result = list.removeFirst();
			save();
		}
		return result;
	}

	public synchronized static int getTaskNum() {
		return list.size();
	}

	public static void resetList() {
		save();
		list.clear();
		TaskList.totalSize = 0;
		TaskList.currentProgress = 0;
		TaskList.currentTotalProgress = 0;
		TaskList.photoTotal = 0;
		TaskList.uploadPhoto = 0;
	}

	/**
	 * Rewrites both lists in full on each call, so the cost grows with queue length; commit()
	 * writes to disk synchronously.
	 */
	public synchronized static void save() {
		JSONObject saveObj = new JSONObject();
		try {
			saveObj.put("totalSize", totalSize);
			saveObj.put("currentProgress", currentProgress);
			saveObj.put("currentTotalProgress", currentTotalProgress);
			saveObj.put("photoTotal", photoTotal);
			saveObj.put("uploadPhoto", uploadPhoto);
			saveObj.put("pause", pause.get());
			saveObj.put("forcePause", forcePause.get());
			JSONArray array = new JSONArray();
			for (UploadBean bean : list) {
				JSONObject obj = new JSONObject();
				obj.put("orgSize", bean.getOrgSize());
				obj.put("compressSize", bean.getCompressSize());
				obj.put("filePath", bean.getFilepath());
				obj.put("datetaken", bean.getDateTaken());
				obj.put("familyId", bean.getFamilyId());
				obj.put("compress", bean.getCompress());
				obj.put("pictype", bean.getPicType());
				// Optional fields are written only when non-empty, which is why restore checks
				// has() before reading them.
				if(!TextUtils.isEmpty(bean.getmVediocoverPath())){
					obj.put("mvediocoverpath", bean.getmVediocoverPath());
				}
				if(!TextUtils.isEmpty(bean.getUploadTime())){
					obj.put("uploadTime", bean.getUploadTime());
				}
				array.put(obj);
			}
			saveObj.put("list", array);
			
			
			JSONArray uploadListArray = new JSONArray();
			for (UploadBean bean : uploadList) {
				JSONObject obj = new JSONObject();
				obj.put("orgSize", bean.getOrgSize());
				obj.put("compressSize", bean.getCompressSize());
				obj.put("filePath", bean.getFilepath());
				obj.put("datetaken", bean.getDateTaken());
				obj.put("familyId", bean.getFamilyId());
				obj.put("picId", bean.getPicId());
				obj.put("compress", bean.getCompress());
				obj.put("pictype", bean.getPicType());
				if(!TextUtils.isEmpty(bean.getmVediocoverPath())){
					obj.put("mvediocoverpath", bean.getmVediocoverPath());
				}
				if(!TextUtils.isEmpty(bean.getUploadTime())){
					obj.put("uploadTime", bean.getUploadTime());
				}
				uploadListArray.put(obj);
			}
			saveObj.put("uploadList", uploadListArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MainApplication.getInstance().getPrefs().edit().putString(UPLOAD_TASKLIST_DATA+"_"+MainApplication.getInstance().getUser_2().getId(), saveObj.toString()).commit();
	}

	/**
	 * With no stored entry, CLEAR_JSON gives empty lists and zero counters; on a JSONException,
	 * fields set before the failing key keep their new values.
	 */
	public synchronized static void restore() {
		
		String src = MainApplication.getInstance().getPrefs().getString(UPLOAD_TASKLIST_DATA+"_"+MainApplication.getInstance().getUser_2().getId(), CLEAR_JSON);
		try {
			JSONObject saveObj = new JSONObject(src);
			TaskList.totalSize = saveObj.getLong("totalSize");
			TaskList.currentProgress = saveObj.getLong("currentProgress");
			TaskList.currentTotalProgress = saveObj.getLong("currentTotalProgress");
			TaskList.pause.set(saveObj.getBoolean("pause"));
			TaskList.forcePause.set(saveObj.getBoolean("forcePause"));
			TaskList.photoTotal = saveObj.getInt("photoTotal");
			TaskList.uploadPhoto = saveObj.getInt("uploadPhoto");
			JSONArray array = saveObj.getJSONArray("list");
			// The list is cleared only after every scalar field has parsed, so a failure above
			// leaves the old list untouched.
			list.clear();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				UploadBean bean = new UploadBean();
				bean.setOrgSize(item.getLong("orgSize"));
				bean.setCompressSize(item.getLong("compressSize"));
				bean.setFilepath(item.getString("filePath"));
				bean.setDateTaken(item.getLong("datetaken"));
				bean.setFamilyId(item.getString("familyId"));
				bean.setCompress(item.getInt("compress"));
				bean.setPicType(item.getInt("pictype"));
				if(item.has("mvediocoverpath")){
					bean.setmVediocoverPath(item.getString("mvediocoverpath"));
				}
				if(item.has("uploadTime")){
					bean.setUploadTime(item.getString("uploadTime"));
				}
				list.add(bean);
			}
			
			uploadList.clear();
			JSONArray uploadArray = saveObj.getJSONArray("uploadList");
			len = uploadArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject item = uploadArray.getJSONObject(i);
				UploadBean bean = new UploadBean();
				bean.setOrgSize(item.getLong("orgSize"));
				bean.setCompressSize(item.getLong("compressSize"));
				bean.setFilepath(item.getString("filePath"));
				bean.setDateTaken(item.getLong("datetaken"));
				bean.setFamilyId(item.getString("familyId"));
				// Every saved uploaded entry must have picId; if one is missing, getString throws
				// and the rest of uploadList is left unread.
				bean.setPicId(item.getString("picId"));
				bean.setCompress(item.getInt("compress"));
				bean.setPicType(item.getInt("pictype"));
				if(item.has("mvediocoverpath")){
					bean.setmVediocoverPath(item.getString("mvediocoverpath"));
				}
				if(item.has("uploadTime")){
					bean.setUploadTime(item.getString("uploadTime"));
				}
				uploadList.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Counts only entries whose picType is 4; the whole loop runs under the class lock.
	 */
	public synchronized static int getUploadingVideoTime() {
		// Adds up getDuration; for example, videos of 10 and 25 plus one photo give 35.
		int result = 0;
		int uploadingSize = getList().size();
		for(int i=0; i<uploadingSize; i++){
			if(getList().get(i).getPicType() == 4){
				result += getList().get(i).getDuration();
			}
		}
		return result;
	}
	/**
	 * setUploadResume and setForceResume each save again here, and uploadList is not cleared, so
	 * the final save() still holds it.
	 */
	public synchronized static void clear() {
		list.clear();
		cancel.set(false);
		pause.set(false);
		forcePause.set(false);
		singleCancel.set(false);
		TaskList.totalSize = 0;
		TaskList.currentProgress = 0;
		TaskList.currentTotalProgress = 0;
		TaskList.photoTotal = 0;
		TaskList.uploadPhoto = 0;
		TaskList.setUploadResume();
		TaskList.setForceResume();
		// The save() right after overwrites this write with the now-empty pending state and the
		// kept uploaded list.
		MainApplication.getInstance().getPrefs().edit().putString(UPLOAD_TASKLIST_DATA+"_"+MainApplication.getInstance().getUser_2().getId(), CLEAR_JSON).commit();
		save();
	}

	/**
	 * Only raises the flag; the queue is left unchanged, and callers must poll getCancel.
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
	 * Not synchronized itself; the lock is taken only inside save().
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
	 * Replaces the reference without saving; the new list is stored at the next save().
	 */
	public static synchronized void setUploadList(LinkedList<UploadBean> uploadList) {
		TaskList.uploadList = uploadList;
	}

	/**
	 * Matching is by dateTaken, so a different object with the same dateTaken removes the stored
	 * one; if none matches, list.remove falls back to the passed object's equals.
	 */
	public synchronized static boolean removeTask(UploadBean removeTask) {
		
		for(UploadBean bean : list){
			if(bean.getDateTaken().equals(removeTask.getDateTaken())){
				removeTask = bean;
				break;
			}
		}
		
		boolean ret = list.remove(removeTask);
		if(ret){
			// For example, a totalSize of 5000 with an orgSize of 1200 leaves 3800, and photoTotal
			// drops by one.
			totalSize -=  removeTask.getOrgSize(); 
			photoTotal --;
			save();
		}
		return ret;
	}

	public static void clearUploadList() {
		uploadList.clear();
		save();
	}

	public static boolean getSingleCancel() {
		return singleCancel.get();
	}

	public static void setSingleCancel(boolean singleCancel) {
		TaskList.singleCancel.set(singleCancel);
	}
	

	/**
	 * Changes the given list in place and returns it, comparing file paths against both lists
	 * without taking the class lock.
	 */
	public static List<UploadBean> sortFile(List<UploadBean> fileList){
		boolean delFlag = false;//去除重复的标记
		for (int i = 0; i < fileList.size(); i++) {
			//如果照片已在等待上传列表或已上传列表中
			for(UploadBean lBean : list){
				if(lBean.getFilepath().equals(fileList.get(i).getFilepath())){
					LogBabyShow.d("list重复:"+i);
					delFlag = true;
					break;
				}
			}
			if(!delFlag){
				for(UploadBean lBean : uploadList){
					if(lBean.getFilepath().equals(fileList.get(i).getFilepath())){
						LogBabyShow.d("uploadList重复:"+i);
						delFlag = true;
						break;
					}
				}
			}
			
			if(delFlag){
				fileList.remove(i);
				// Removing shifts the later items left, so the same index is checked again; for
				// example, after removing index 2, the old index 3 is tested at 2.
				i--;
				delFlag = false;
			}
		}
		return fileList;
	}
}
