/*
 * Lists image groups one row per group, each titled with the group's directory name and holding a
 * nested grid bound to a new ImgBabyGridAdapter on every bind. Each bind also records the group's
 * image count in totalCountMap. Nested grids report through mHandler, which swaps in the
 * check-state map they send and redraws, so each rebuilt grid receives that map. calculateTotal
 * checks a selection map against the recorded counts, marks in checkedMap which groups are fully
 * selected and posts the overall selected count to the handler given at construction.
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
import android.widget.TextView;

import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.localalbum.model.ImageData;
import com.mivaro.babeshow.core.localalbum.model.ImageGroup;
import com.mivaro.babeshow.core.localalbum.view.MyGridView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 展示图片分组
 */
public class ImageCameraAdapter extends BaseAdapter {
    private Context mContext = null;

    /**
     * 数据
     */
    private List<ImageGroup> mDataList = null;

    /**
     * Checkbox的选中Map
     */
    private Map<String, HashSet<ImageData>> selectMap = new HashMap<String, HashSet<ImageData>>();
    /**
     * Check-state map handed to every nested grid adapter; mHandler replaces it when a nested grid
     * reports a change.
     */
    Map<String, Boolean> isCheckMap = new HashMap<String, Boolean>();

    /**
     * 每组图片总数
     */
    private Map<String, Integer> totalCountMap = new HashMap<String, Integer>();


    /**
     * Receives the selected-image total posted by calculateTotal.
     */
    Handler uiHandler;
    /**
     * Sum of selected images over every key, rebuilt from zero by each calculateTotal call.
     */
    private int selectCount;


    public ImageCameraAdapter(Context context, List<ImageGroup> list, Handler uiHandler) {
        this.mContext = context;
        this.mDataList = list;
        this.uiHandler = uiHandler;
    }

    public Map<String, Boolean> getIsCheckMap() {
        return isCheckMap;

    }


    /**
     * 计算selectMap总个数
     *
     * @param tmpSelectMap
     */
    protected void calculateTotal(Map<String, HashSet<ImageData>> tmpSelectMap) {
        // For each key, compares the size of its selected set with that group's total from
        // totalCountMap: a group of 12 with all 12 selected is marked true in checkedMap, with 3
        // selected it is marked false and 3 is added to selectCount. A key with no recorded total
        // fails on unboxing, so getView must have bound that group first.
        selectCount = 0;

        Set<String> keys = tmpSelectMap.keySet();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            // 该日期下选中的图片集合数据
            String key = (String) it.next();
            HashSet<ImageData> setData = tmpSelectMap.get(key);
            int dataSize = setData.size();
            if (dataSize == totalCountMap.get(key)) {
                checkedMap.put(key, true);
            } else {
                checkedMap.put(key, false);
            }

            selectCount += dataSize;

            this.notifyDataSetChanged();
        }


        // Posts the grand total to uiHandler as message what 11, with the count boxed in obj.
        Message message = new Message();
        message.what = 11;
        message.obj = selectCount;
        uiHandler.sendMessage(message);
    }

    /**
     * 接收子控制的Adapter（即CallBack回调回来的Selectmap）
     */
    Handler mHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the looper of the thread
        // that created this adapter. A what-10 message replaces isCheckMap with its object and
        // redraws, so the next bind passes the new map to each nested grid.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                isCheckMap = (Map<String, Boolean>) msg.obj;
                ImageCameraAdapter.this.notifyDataSetChanged();
            }

        }
    };

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public ImageGroup getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        return (position >= 0 && position < mDataList.size()) ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectMap(Map<String, HashSet<ImageData>> selectMap) {
        this.selectMap = selectMap;
    }

    public Map<String, HashSet<ImageData>> getSelectMap() {
        return selectMap;
    }


    /**
     * Per-key flag written by calculateTotal: true only when every image of that group is
     * selected.
     */
    private Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The group checkbox is hidden once, when the row is first inflated; recycled rows keep it
        // hidden.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.selectimage_item, null);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.tv_date);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.item_grid_cb);
            holder.mGridView = (MyGridView) convertView.findViewById(R.id.gv_photo);
            // 标题栏
            holder.mCheckBox.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageGroup imageGroup = getItem(position);

        holder.mTitleTv.setText(imageGroup.getDirName());

        //构建图片Grid
        String dirName = imageGroup.getDirName();
        int total = imageGroup.getImageCount();
        // Records this group's image count under its directory name, the key calculateTotal looks
        // up.
        totalCountMap.put(dirName, total);


        // A new nested adapter is built on every bind, wired to mHandler so its what-10 messages
        // reach this adapter, and given the current isCheckMap.
        ImgBabyGridAdapter imageGridAdapter = new ImgBabyGridAdapter(mContext, imageGroup, mHandler);

        imageGridAdapter.setIsCheckedMap(isCheckMap);

        holder.mGridView.setAdapter(imageGridAdapter);


        return convertView;
    }


    static class ViewHolder {
        /**
         * Title
         */
        TextView mTitleTv;
        /**
         * 图片网格
         */
        com.mivaro.babeshow.core.localalbum.view.MyGridView mGridView;
        /**
         * 每组数据选中控制
         */
        CheckBox mCheckBox;

    }


}
