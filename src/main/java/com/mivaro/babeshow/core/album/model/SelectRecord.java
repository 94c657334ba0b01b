/*
 * Tracks the user's current media selection in three structures: a map keyed by a caller-chosen
 * selector for duplicate checks, a list in insertion order for counting, and a count of selected
 * items per folder id. addItem and removeItem keep the three in step, and clear empties them
 * together. The counting methods walk the list and match picType values; getVideoTime also adds
 * durations held by static upload lists of other classes.
 */
package com.mivaro.babeshow.core.album.model;

import android.content.Context;
import android.widget.Toast;

import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.talk.AddTalkActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalkTaskList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectRecord {
	/**
	 * Keyed by the selector string passed to addItem; a selector can be present only once.
	 */
	private HashMap<String, ImportImageItem> recordMaps = new HashMap<String, ImportImageItem>();
	/**
	 * Insertion order of selected items; all counts below are computed from this list.
	 */
	private List<ImportImageItem> recordList = new ArrayList<ImportImageItem>();
	/**
	 * Folder id to number of selected items from that folder, raised by addItem and lowered by
	 * removeItem.
	 */
	private HashMap<Integer, Integer> foldering = new HashMap<Integer, Integer>();

	public HashMap<Integer, Integer> getFolderNumMaps() {
		return foldering;
	}

	public void setFolderNumMaps(HashMap<Integer, Integer> folderNumMaps) {
		this.foldering = folderNumMaps;
	}

	public List<ImportImageItem> getList() {
		return recordList;
	}

	public HashMap<String, ImportImageItem> getRecordMaps() {
		return recordMaps;
	}

	public void setRecordMaps(HashMap<String, ImportImageItem> recordMaps) {
		this.recordMaps = recordMaps;
	}

	/**
	 * A selector already present is rejected with a long toast and nothing changes; otherwise the
	 * item is added to the map, the list and its folder count.
	 */
	public void addItem(Context context, String selctior, ImportImageItem importImage) {
		if (recordMaps.containsKey(selctior)) {
			Toast.makeText(context, "提交的文件重复~", Toast.LENGTH_LONG).show();
		} else {
			recordMaps.put(selctior, importImage);
			recordList.add(importImage);
			Integer num = foldering.get(importImage.getFolderId());
			// A first item from a folder stores 1; a folder already at 2 becomes 3.
			foldering.put(importImage.getFolderId(), num == null ? 1 : (Integer.valueOf(++num)));
		}
	}

	/**
	 * An unknown selector changes nothing; a known one is removed everywhere, and its folder count
	 * is decremented but kept even when it reaches 0.
	 */
	public void removeItem(String selctior) {
		ImportImageItem importImage = recordMaps.get(selctior);
		recordMaps.remove(selctior);
		if (importImage != null) {
			// List removal relies on ImportImageItem's equals, so the first matching item is
			// removed.
			recordList.remove(importImage);
			Integer num = foldering.get(importImage.getFolderId());
			if (num != null) {
				foldering.put(importImage.getFolderId(), --num);
			}
		}
	}

	public int getSize() {
		return recordList.size();
	}

	public void clear() {
		recordMaps.clear();
		recordList.clear();
		foldering.clear();
	}

	/**
	 * Counts only items whose picType is 1.
	 */
	public int getPicSize() {
		int size = recordList.size();
		int picNum = 0;
		for (int i = 0; i < size; i++) {
			if (recordList.get(i).getPicType() == 1)
				picNum++;
		}
		return picNum;
	}

	/**
	 * Durations in this selection are integer-divided by 1000 before adding, so 2500 adds 2, while
	 * the upload task totals and the talk screens' type 6 durations are added unchanged.
	 */
	public int getVideoTime() {
		int size = recordList.size();
		int duration = 0;
		int num = 0;
		for (int i = 0; i < size; i++) {
			if (recordList.get(i).getPicType() == 4) {
				duration += recordList.get(i).getDuration() / 1000;
			}
		}
		duration += TaskList.getUploadingVideoTime(); // 相册内上传视频的时长
		duration += TalkTaskList.getUploadingVideoTime(); // 动态的上传视频的时长
		// Reads static lists shared with the talk screens, so the total also covers items queued
		// there.
		num = AddTalkActivity.uploadList.size();
		for (int i = 0; i < num; i++) {
			if (AddTalkActivity.uploadList.get(i).getPicType() == 6) {
				duration += AddTalkActivity.uploadList.get(i)
						.getDuration();
			}
		}
		num = TalkDetailActivity.uploadList.size();
		for(int i=0;i<num;i++){
			if (TalkDetailActivity.uploadList
					.get(i).getPicType() == 6) {
				duration+=TalkDetailActivity.uploadList
				.get(i).getDuration();
			}
		}
		return duration;
	}

	/**
	 * Counts items whose picType is 4, the same type getVideoTime sums.
	 */
	public int getVideoLength() {
		int size = recordList.size();
		int videoNum = 0;
		for (int i = 0; i < size; i++) {
			if (recordList.get(i).getPicType() == 4)
				videoNum++;
		}
		return videoNum;
	}
}
