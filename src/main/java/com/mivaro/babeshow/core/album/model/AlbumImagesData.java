/*
 * Groups a flat list of album pictures by the day string each picture reports. The constructor
 * copies the input in order and builds a map from day string to that day's pictures. For each day
 * seen for the first time, it also records false in headRecord. Finally it publishes the copy
 * through the static bridgeList, so other code can reach the most recently built list without
 * holding this object.
 */
package com.mivaro.babeshow.core.album.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumImagesData {
	
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Static: each construction replaces it, so it always points at the newest instance's list.
	 */
	private static List<PicListAblum.AlbumData> bridgeList;

	public static List<PicListAblum.AlbumData> getBridgeList() {
		return bridgeList;
	}

	/**
     * <pre>
     * List<AlbumData> 所有图片对象集合
     * Map<String, List<AlbumData>>   某天个图片集合 其中String为图片的日期字符串，以天为单位进行的分类
     * HashMap<String, Boolean>   分组的head是否已经设置过，处理粘性悬浮头部的情况
     * </pre>
     */
    private List<PicListAblum.AlbumData> list;
    private Map<String, List<PicListAblum.AlbumData>> map;
    /**
     * Gets one false entry per distinct day, added only when that day first appears.
     */
    private HashMap<String, Boolean> headRecord = new HashMap<String, Boolean>();
    

    public AlbumImagesData(List<PicListAblum.AlbumData> listParam, 
    		Map<String, String> hasUploadMap) {
    	PicListAblum.AlbumData listItem = null;
        List<PicListAblum.AlbumData> mapList = null;
        // Sized to the input; a null listParam throws NullPointerException here.
        list = new ArrayList<PicListAblum.AlbumData>(listParam.size());
        map = new HashMap<String, List<PicListAblum.AlbumData>>();
        // For example, items with days A, A, B give list [1,2,3], map {A:[1,2], B:[3]} and
        // headRecord {A:false, B:false}, and each day list keeps input order.
        for (int i = 0, size = listParam.size(); i < size; i++) {
            listItem = listParam.get(i);
            list.add(listItem);
            mapList = map.get(listItem.getPicDateString());
            if (mapList != null) {
                mapList.add(listItem);
            } else {
                mapList = new ArrayList<PicListAblum.AlbumData>();
                mapList.add(listItem);
                map.put(listItem.getPicDateString(), mapList);
                headRecord.put(listItem.getPicDateString(), false);
            }
        }
        // Shares the same list object, so later changes through getList are seen through
        // getBridgeList too.
        bridgeList = list;
    }

	public List<PicListAblum.AlbumData> getList() {
		return list;
	}

	public void setList(List<PicListAblum.AlbumData> list) {
		this.list = list;
	}

	public Map<String, List<PicListAblum.AlbumData>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<PicListAblum.AlbumData>> map) {
		this.map = map;
	}

	public HashMap<String, Boolean> getHeadRecord() {
		return headRecord;
	}

	public void setHeadRecord(HashMap<String, Boolean> headRecord) {
		this.headRecord = headRecord;
	}

}
