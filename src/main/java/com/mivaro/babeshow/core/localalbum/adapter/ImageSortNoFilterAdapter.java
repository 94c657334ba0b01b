/*
 * List adapter that shows image groups as rows, each with a title, a group checkbox and a nested
 * ImageGridNoFilterAdapter grid. Unlike ImageSortAdapter, it loads no saved images and filters
 * none. Checking a row selects every image in it, and a row counts as fully selected when its
 * session picks equal its size. Grid changes come back as message 10 on mHandler and checkbox
 * toggles edit selectMap directly. Both paths run calculateTotal, which updates checkedMap and
 * posts the total to uiHandler as message 11.
 */
package com.mivaro.babeshow.core.localalbum.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.localalbum.model.ImageData;
import com.mivaro.babeshow.core.localalbum.model.ImageGroup;
import com.mivaro.babeshow.core.localalbum.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageSortNoFilterAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<ImageGroup> mDataList = null;
	Handler uiHandler;
	/**
	 * Group name to the images chosen so far; every grid adapter built in getView receives this
	 * map.
	 */
	private Map<String, HashSet<ImageData>> selectMap = new HashMap<String, HashSet<ImageData>>();
	/**
	 * Group name to the row's image count, written on every bind.
	 */
	private Map<String, Integer> totalCountMap = new HashMap<String, Integer>();
	private ArrayList<ImageGroup> mGruopList;

	/**
	 * No-argument Handler, bound to the creating thread's looper; the map sent by a grid replaces
	 * selectMap before the recount.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 10: 网格中的选择发生变化
			if (msg.what == 10) {
				selectMap = (Map<String, HashSet<ImageData>>) msg.obj;
				calculateTotal(selectMap);
			}
		};
	};
	/**
	 * Group name to whether its checkbox should show checked, written by calculateTotal and
	 * getView.
	 */
	private Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();

	/**
	 * Nothing is preloaded; selection starts as the empty selectMap unless setSelectMap is called.
	 */
	public ImageSortNoFilterAdapter(Context context, List<ImageGroup> imageGruoupList, Handler handler) {
		this.mContext = context;
		this.mDataList = imageGruoupList;
		this.uiHandler = handler;

	}

	/**
	 * For each group key, the box is checked only when the picked count equals the row's size.
	 * E.g. a 6-image row with 6 picked is checked, with 4 it is not. selectCount is the sum over
	 * all groups, sent with what = 11.
	 */
	protected void calculateTotal(Map<String, HashSet<ImageData>> selectMap2) {
		selectCount = 0;// 重置为0
		// Here the name holds the group keys of the map, not original tokens.
		Set<String> orignalSet = selectMap2.keySet();
		int tempCout;
		for (Iterator<String> iterator = orignalSet.iterator(); iterator.hasNext();) {
			String orignalStr = iterator.next();
			HashSet<ImageData> orignalStrSet = selectMap2.get(orignalStr);
			int nowSelectnum = orignalStrSet.size();// 已选择个数
			tempCout = nowSelectnum;
			// 判断当前是否全选
			if (tempCout == totalCountMap.get(orignalStr)) {
				checkedMap.put(orignalStr, true);
			} else {
				checkedMap.put(orignalStr, false);// 即使没有全选也需要刷新已选择个数
			}
			selectCount += nowSelectnum;
			notifyDataSetChanged();
		}
		// 发送到界面, 11: 已选择总数变化
		Message androidApkMsg = new Message();
		androidApkMsg.what = 11;
		androidApkMsg.obj = selectCount;
		uiHandler.sendMessage(androidApkMsg);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public ImageGroup getItem(int position) {
		return ((position >= 0) && (position < mDataList.size())) ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the map reference only; no recount, and grids bound later use the new map.
	 */
	public void setSelectMap(Map<String, HashSet<ImageData>> selectMap) {
		this.selectMap = selectMap;
	}

	/** 获取选择的图片集合 */
	public Map<String, HashSet<ImageData>> getSelectMap() {
		return selectMap;
	}

	private int selectCount ;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.selectimage_item, null);
			holder.mTitleTv = (TextView) convertView.findViewById(R.id.tv_date);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.item_grid_cb);
			holder.mGridView = (MyGridView) convertView.findViewById(R.id.gv_photo);//嵌套的gvadapter
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageGroup itemGroup = getItem(position);
		holder.mTitleTv.setText(itemGroup.getDirName());
		holder.mCheckBox.setTag(R.id.item_grid_cb, itemGroup);// 将数据绑定到checkbox上
		String orignalStr = itemGroup.getDirName();
		// The map is updated before setChecked so the recycled view's old listener, which reads
		// the new tag, sees a matching state and returns without editing selectMap.
		if (checkedMap.containsKey(orignalStr)) {
			if (checkedMap.get(orignalStr)) {
				checkedMap.put(orignalStr, true);
				holder.mCheckBox.setChecked(true);
			} else {
				checkedMap.put(orignalStr, false);
				holder.mCheckBox.setChecked(false);
			}
		} else {
			checkedMap.put(orignalStr, false);
			holder.mCheckBox.setChecked(false);
		}

		// Kept current on each bind so calculateTotal compares against the row's present size.
		totalCountMap.put(orignalStr, itemGroup.getImageCount());

		// A new grid adapter per bind, sharing selectMap and reporting changes through mHandler.
		final ImageGridNoFilterAdapter imageGridNoFilterAdapter = new ImageGridNoFilterAdapter(mContext, itemGroup, mHandler);
		imageGridNoFilterAdapter.setSelectMap(selectMap);// 设置GV的选择，与设置的前后都是确保GVCheckBOX的选中状态
		holder.mGridView.setAdapter(imageGridNoFilterAdapter);
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ImageGroup itemGroup = (ImageGroup) holder.mCheckBox.getTag(R.id.item_grid_cb);
					String tmpDirName = itemGroup.getDirName();
					boolean currentCheck = checkedMap.get(tmpDirName);
					//只处理checkbox 不从GV中选择操作。  注意 防止数据重复 
					if (currentCheck != isChecked) {//如果当前的选择状态与改变后的不相等，则处理selectMap,因为多个checkbox选择，所以都修改到一个map中
										// Takes the grid's current map so grid picks and checkbox
										// changes land in one map.
										selectMap = imageGridNoFilterAdapter.getSelectMap();
										if(isChecked){
										checkedMap.put(tmpDirName, true);
										HashSet<ImageData> imageSet=selectMap.get(tmpDirName);
										if(imageSet ==null){
											imageSet=new HashSet<ImageData>();
										}
										// Every image of the row is added; e.g. a 5-image row with
										// 2 already picked ends with 5, since the HashSet ignores
										// repeats.
										for (Iterator<ImageData> iterator = itemGroup.getImageList().iterator(); iterator.hasNext();) {
											ImageData imageData = iterator.next();
												imageSet.add(imageData);
										}selectMap.put(tmpDirName, imageSet);
										imageGridNoFilterAdapter.setSelectMap(selectMap);
										imageGridNoFilterAdapter.notifyDataSetChanged();
									}else{
										checkedMap.put(tmpDirName, false);
										HashSet<ImageData> imageSet=selectMap.get(tmpDirName);
										// Unchecking removes all of this row's images from its
										// set.
										for (Iterator<ImageData> iterator = itemGroup.getImageList().iterator(); iterator.hasNext();) {
											ImageData imageData = iterator.next();
											if (imageSet.contains(imageData)) {
												imageSet.remove(imageData);
											}
										}selectMap.put(tmpDirName, imageSet);
										imageGridNoFilterAdapter.setSelectMap(selectMap);
										imageGridNoFilterAdapter.notifyDataSetChanged();
									}
					// Recount brings checkedMap and the on-screen total in line with the toggle.
					calculateTotal(selectMap);
				}
			}
		});
		return convertView;
	}



	/**
	 * Views of one row, cached as the row view's tag.
	 */
	static class ViewHolder {
		TextView mTitleTv;
		CheckBox mCheckBox;
		MyGridView mGridView;
	}

}
