/*
 * Builds the import picker's model from a list of image detail beans: sorts them newest first by
 * date taken, wraps each one as an ImportImageItem and groups the items by a year-month-day
 * string. Each item is marked uploaded when its image key is in hasUploadMap, and marked selected
 * when the app-wide selection record already holds that key, so that record must exist before
 * construction. The flat list is also published through a static bridge list that each new
 * construction overwrites. headRecord gets a false entry for every day key.
 */
package com.mivaro.babeshow.core.album.model;

import com.mivaro.babeshow.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportImagesData{
	private List<ImportImageItem> list;
	private Map<String, List<ImportImageItem>> map;
	/**
	 * Gets exactly one entry per day key, set to false when that day's group is first created;
	 * nothing here sets it to true.
	 */
	private HashMap<String, Boolean> headRecord = new HashMap<String, Boolean>();
	/**
	 * Shared formatter for day keys; it keeps only year, month and day, so all items taken on the
	 * same local day share one key.
	 */
	public final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Static, so it holds the list of the most recently built instance for other code to read; it
	 * stays null until the first construction.
	 */
	private static List<ImportImageItem> bridgeList;
	
	public static List<ImportImageItem> getBridgeList() {
		return bridgeList;
	}

	/**
	 * srcList is sorted in place, so the caller sees its order changed; a null hasUploadMap leaves
	 * every item's upload flag unset.
	 */
	public ImportImagesData(List<ImageDetailBean> srcList,Map<String, String> hasUploadMap) {
		//按时间降序排列
		Collections.sort(srcList, new Comparator<ImageDetailBean>() {
			@Override
			public int compare(ImageDetailBean lhs, ImageDetailBean rhs) {
				// Arguments are swapped so the larger dateTaken sorts first; Long.compare avoids
				// the overflow that subtracting two longs could cause.
				return Long.compare(rhs.getDateTaken(), lhs.getDateTaken());
			}
		});
		list = new ArrayList<ImportImageItem>(srcList.size());
		map = new HashMap<String, List<ImportImageItem>>();
		// Selection is matched by image key, so an image chosen on an earlier visit shows as
		// selected again.
		HashMap<String, ImportImageItem> selectedImagesMap = MainApplication.getInstance().getmSelectedRecord().getRecordMaps();
		for(int i=0,size=srcList.size();i< size;i++){
			ImportImageItem listItem = genFromSrc(srcList.get(i));
			Date date = new Date(listItem.getDateTaken());
			String timeStr = ImportImagesData.sdf.format(date);
			listItem.setTimeStr(timeStr);
			if(hasUploadMap != null){
				// Only the presence of the key counts; the mapped value is ignored.
				listItem.setUpload(hasUploadMap.get(listItem.getImage()) != null);
			}
			list.add(listItem);
			//是否已选中
			if(selectedImagesMap.get(listItem.getImage()) != null){
				listItem.selected = true;
			}
			// Since the source is already sorted newest first, each day's list is also newest
			// first; the HashMap itself keeps no order of days.
			List<ImportImageItem> mapList = map.get(timeStr);
			if(mapList != null){
				mapList.add(listItem);
			}else{
				mapList = new ArrayList<ImportImageItem>();
				mapList.add(listItem);
				map.put(timeStr, mapList);
				headRecord.put(timeStr, false);
			}
		}
		// Runs only after the loop, so readers of the bridge list never see a partly filled list
		// from this instance.
		bridgeList = list;
	}
	
	/**
	 * Copies the source fields one by one; timeStr, upload and selected are filled in later by the
	 * constructor.
	 */
	private ImportImageItem genFromSrc(ImageDetailBean srcData){
		ImportImageItem listItem = new ImportImageItem();
		listItem.setFolderId(srcData.getFolderId());
		listItem.setImage(srcData.getImage());
		listItem.setTime(srcData.getTime());
		listItem.setSize(srcData.getSize());
		listItem.setDateTaken(srcData.getDateTaken());
		listItem.setVedio(srcData.isVedio());
		listItem.setmVedioThumbnail(srcData.getmVedioThumbnail());
		listItem.setPicType(srcData.getPicType());
		listItem.setDuration(srcData.getDuration());
		return listItem;
	}

	public List<ImportImageItem> getList() {
		return list;
	}

	public void setList(List<ImportImageItem> list) {
		this.list = list;
	}

	public Map<String, List<ImportImageItem>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<ImportImageItem>> map) {
		this.map = map;
	}

	public HashMap<String, Boolean> getHeadRecord() {
		return headRecord;
	}

	public void setHeadRecord(HashMap<String, Boolean> headRecord) {
		this.headRecord = headRecord;
	}
}
