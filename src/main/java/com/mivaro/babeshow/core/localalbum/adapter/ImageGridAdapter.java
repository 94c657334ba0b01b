/*
 * Fills a grid with the images of one group, each cell holding a square photo, a cover overlay and
 * a checkbox. Images whose original token appears in orignalSet get the cover and lose the
 * checkbox; the rest can be selected by ticking the checkbox or tapping the photo. Selections live
 * in selectMap, keyed by image token with a set of ImageData per token, while isCheckedMap records
 * by path the state each checkbox was last bound to, so listener calls can tell a user change from
 * a rebind. Every toggle redraws the grid and posts message what 10 carrying selectMap to the
 * handler given at construction.
 */
package com.mivaro.babeshow.core.localalbum.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.localalbum.model.ImageData;
import com.mivaro.babeshow.core.localalbum.model.ImageGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageGridAdapter extends BaseAdapter {
    private Context mContext = null;
    Handler uiHandler;
    boolean isNotify;


    /**
     * 图片数据
     */
    private ImageGroup imageGroup;
    List<ImageData> selectList = new ArrayList<ImageData>();
    /**
     * Original-image tokens: an image whose original token is in this set gets the cover and no
     * checkbox.
     */
    Set<String> orignalSet = new HashSet<String>();


    /**
     * Image token mapped to the ImageData selected under it; set membership relies on ImageData's
     * equals and hashCode.
     */
    public Map<String, HashSet<ImageData>> selectMap = new HashMap<String, HashSet<ImageData>>();
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(150))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.ic_menu_gallery)
            .build();
    // 用来控制CheckBox的选中状况
    public Map<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();

    public int width = 0;
    public int height = 0;

    public ImageGridAdapter(Context context, ImageGroup mImageGroup, Handler uiHandler) {
        this.mContext = context;
        this.imageGroup = mImageGroup;
        this.uiHandler = uiHandler;
        DisplayMetrics dm = new DisplayMetrics();
        dm = mContext.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

    }

    /**
     * Stores the set by reference, so later changes by the caller show on the next redraw.
     */
    public void setOrignalSet(Set<String> orignalSet) {
        this.orignalSet = orignalSet;

    }


    public void setSelectList(List<ImageData> selectList) {
        this.selectList = selectList;
    }


    public Map<String, HashSet<ImageData>> getSelectMap() {
        return selectMap;
    }

    /**
     * Stores the caller's map by reference, so every toggle below mutates that same map.
     */
    public void setSelectMap(Map<String, HashSet<ImageData>> selectMap) {
        this.selectMap = selectMap;
    }

    @Override
    public int getCount() {
        // The cell count comes from the group's reported image count, which must not exceed its
        // image list size or getItem throws.
        return imageGroup.getImageCount();
    }

    @Override
    public ImageData getItem(int position) {
        return imageGroup.getImageList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, null);
            holder.mImgPhoto = (ImageView) convertView.findViewById(R.id.item_img_photo);
            holder.mImgCover = (ImageView) convertView.findViewById(R.id.item_img_select);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Photo and cover share one square side, a quarter of the screen width less 5 px, e.g. 720
        // / 4 - 5 = 175 px.
        holder.mImgPhoto.setLayoutParams(new RelativeLayout.LayoutParams(width / 4 - 5,
                width / 4 - 5));
        holder.mImgCover.setLayoutParams(new RelativeLayout.LayoutParams(width / 4 - 5,
                width / 4 - 5));
        ImageData imageData = getItem(position);
        // Filtering uses the original token, while selection below is keyed by getToken.
        String orignalToke = imageData.getOriginalToken();
        // 原图已在orignalSet中的显示遮罩并隐藏多选框
        if (orignalSet.contains(orignalToke)) {
            holder.mImgCover.setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.GONE);
        } else {
            holder.mImgCover.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }

        // 为CheckBox和每张图片设置tag
        holder.mCheckBox.setTag(R.id.item_cb, imageData);
        // Both views carry the bound ImageData under their own id keys, and the listeners read it
        // back from these tags when fired.
        holder.mImgPhoto.setTag(R.id.item_img_photo, imageData);

        String path = imageData.getPath();
        String url = "file://" + path;

        // 加载图片
        ImageLoader.getInstance().displayImage(url, holder.mImgPhoto, imageOptions);
        Log.e("url", "url===" + url);


        // 图片选中状态的取值

        String token = imageData.getToken();

        // The old listener is detached before setChecked, so restoring a recycled cell's state
        // does not fire it and toggle the image that was bound there before.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        // An image shows as checked only if it is in the set under its token; the result is also
        // written to isCheckedMap by path, as the state the listener compares against.
        HashSet<ImageData> temArrayList = selectMap.get(token);
        if (temArrayList != null && temArrayList.contains(imageData)) {
            // 设置状态为选中
            holder.mCheckBox.setChecked(true);
            isCheckedMap.put(path, true);
        } else {
            // 设置状态为未选中

            holder.mCheckBox.setChecked(false);
            isCheckedMap.put(path, false);
        }


        final ViewHolder capturedHolder = holder;
        // 多选框状态变化
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ImageData imageData = (ImageData) capturedHolder.mCheckBox.getTag(R.id.item_cb);


                String token = imageData.getToken();
                // 之前已经check了
                boolean hasChecked = isCheckedMap.get(imageData.getPath());
                // Acts only on a real change: checking adds the image to its token's set, creating
                // the set if absent, and unchecking removes it but leaves the set in the map even
                // when it becomes empty.
                if (hasChecked != isChecked) {
                    HashSet<ImageData> tmpDatas = selectMap.get(token);
                    if (isChecked) {
                        if (tmpDatas == null) {
                            tmpDatas = new HashSet<ImageData>();
                        }
                        tmpDatas.add(imageData);
                        selectMap.put(token, tmpDatas);
                    } else {
                        if (tmpDatas != null && tmpDatas.contains(imageData)) {
                            tmpDatas.remove(imageData);
                        }
                    }

                    // Redraws the grid, then posts message what 10 carrying the whole selectMap to
                    // uiHandler.
                    notifyDataSetChanged();
                    Message message = new Message();
                    message.what = 10;
                    message.obj = selectMap;
                    uiHandler.sendMessage(message);


                }

            }
        });

        holder.mImgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 遮罩只拦截点击
            }
        });

        // 点击图片切换选中状态
        holder.mImgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles membership directly, with no check against isCheckedMap: tapping an
                // image missing from its token's set adds it, tapping again removes it and leaves
                // the emptied set mapped. The redraw then rebinds the checkbox to match.
                ImageData imageData = (ImageData) capturedHolder.mImgPhoto.getTag(R.id.item_img_photo);

                String token = imageData.getToken();
                HashSet<ImageData> tmpDatas = selectMap.get(token);
                if (tmpDatas == null) {
                    tmpDatas = new HashSet<>();
                    tmpDatas.add(imageData);
                    // 为空的情况，即第一次选中一张
                    selectMap.put(token, tmpDatas);
                } else {
                    if (tmpDatas.contains(imageData)) {

                        // 如果存在了，则不选中
                        tmpDatas.remove(imageData);
                    } else {
                        // 当前的图片没有被选中
                        tmpDatas.add(imageData);
                        selectMap.put(token, tmpDatas);
                    }
                }


                notifyDataSetChanged();
                Message message = new Message();
                message.what = 10;
                message.obj = selectMap;
                uiHandler.sendMessage(message);

            }
        });


        return convertView;
    }

    /**
     * Caches the three views of one grid cell so recycled cells skip findViewById.
     */
    static class ViewHolder {
        /**
         * 图片
         */
        ImageView mImgPhoto;

        /**
         * 遮罩蒙板
         */
        ImageView mImgCover;
        /**
         * 多选
         */
        CheckBox mCheckBox;

    }

}
