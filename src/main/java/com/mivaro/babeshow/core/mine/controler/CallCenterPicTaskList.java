/*
 * Holds the pending photo uploads in one static linked list shared by the whole process. The
 * upload service appends batches to it, reads and removes the head, and stops once the list is
 * empty. The static methods lock on the class, and sortFile filters an incoming batch against what
 * is already queued.
 */
package com.mivaro.babeshow.core.mine.controler;

import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide upload queue. The head is the task being uploaded and is removed once it is done,
 * uploaded or failed.
 */
public class CallCenterPicTaskList {

	private static LinkedList<UploadBean> list = new LinkedList<UploadBean>();
	
	public  synchronized LinkedList<UploadBean> getList() {
		return list;
	}
	
	private CallCenterPicTaskList(){
		
	}
	
	public synchronized static UploadBean getFirstTask() {
		if(list.isEmpty()) {
			LogBabyShow.d("picUploadService tasklist empty");
			return null;
		}
		LogBabyShow.d("picUploadService tasklist notempty");
		return list.getFirst();
	}

	public  synchronized static void addTaskAll(List<UploadBean> addList) {
		list.addAll(addList);
	}

	public  synchronized static UploadBean removeFirstTask() {
		return list.size()>0?list.removeFirst():null;
	}

	public  synchronized static int getTaskNum() {
		return list.size();
	}

	public void resetList(){
		list.clear();
	}
	
	public  synchronized static void clear(){
		list.clear();
	}
	/**
	 * 移除指定Task
	 * 
	 * @param removeTask
	 * @return
	 */
	public  synchronized boolean removeTask(UploadBean removeTask) {
		// Finds the queued entry whose dateTaken equals the argument's, so that list.remove gets
		// that exact object. When nothing matches, it tries to remove the argument itself.
		for(UploadBean bean : list) {
			if(bean.getDateTaken().equals(removeTask.getDateTaken())) {
				removeTask = bean;
				break;
			}
		}
		boolean ret = list.remove(removeTask);
		return ret;
	}

	public synchronized static List<UploadBean> sortFile(List<UploadBean> fileList){
		boolean delFlag=false;
		// Removes from fileList, in place, each entry whose file path is already queued. Stepping
		// i back keeps the element that slid into the freed slot from being skipped: for batch
		// [a,b,c] with b queued, b is removed at i=1, i drops to 0, and the loop resumes at c.
		// Repeats within the batch itself are kept.
		for(int i=0;i<fileList.size();i++){
			for(UploadBean lBean:list){
				if(lBean.getFilepath().equals(fileList.get(i).getFilepath())){
					LogBabyShow.d("list重复:"+i);
					delFlag=true;
					break;
				}
			}
			
			if(delFlag){
				fileList.remove(i);
				i=i-1;
				delFlag=false;
			}
		}
		
		return fileList;
	}
}
