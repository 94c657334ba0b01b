/*
 * Fills a grid with one group's photos, each cell with a checkbox, tracking selections in
 * selectMap by image token and recording each bound checkbox state in isCheckedMap by path. Unlike
 * ImageGridAdapter it sets no visibility on the cover or the checkbox and loads thumbnails with
 * the loader's default options. Checkbox changes and photo taps both update selectMap, redraw the
 * grid and post message what 10 carrying selectMap to uiHandler, so the receiver gets the same map
 * object each time.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.localalbum.model.ImageData;
import com.mivaro.babeshow.core.localalbum.model.ImageGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ImageGridNoFilterAdapter extends BaseAdapter {
    private Context mContext = null;
    Handler uiHandler;
    boolean isNotify;


    /**
     * 图片数据
     */
    private ImageGroup imageGroup;

    public Map<String, HashSet<ImageData>> selectMap = new HashMap<String, HashSet<ImageData>>();
    // 用来控制CheckBox的选中状况
    public Map<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();

    public int width = 0;
    public int height = 0;

    /**
     * The screen width in pixels is captured once here and sizes every cell.
     */
    public ImageGridNoFilterAdapter(Context context, ImageGroup mImageGroup, Handler uiHandler) {
        this.mContext = context;
        this.imageGroup = mImageGroup;
        this.uiHandler = uiHandler;
        DisplayMetrics dm = new DisplayMetrics();
        dm = mContext.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }


    public Map<String, HashSet<ImageData>> getSelectMap() {
        return selectMap;
    }

    /**
     * Stores the caller's map by reference, so toggles mutate it in place.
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
        // Cell side is width / 4 - 5, e.g. 720 / 4 - 5 = 175 px on a 720 px wide screen.
        holder.mImgPhoto.setLayoutParams(new RelativeLayout.LayoutParams(width / 4 - 5,
                width / 4 - 5));
        holder.mImgCover.setLayoutParams(new RelativeLayout.LayoutParams(width / 4 - 5,
                width / 4 - 5));
        ImageData imageData = getItem(position);
        // 这两行确保多次回调gridview的getview的时候不会给错位
        holder.mCheckBox.setTag(R.id.item_cb, imageData);
        holder.mImgPhoto.setTag(R.id.item_img_photo, imageData);

        String path = imageData.getPath();
        String url = "file://" + path;
        // 加载图片
        ImageLoader.getInstance().displayImage(url, holder.mImgPhoto);
        Log.e("url", "url===" + url);

        // 图片选中状态的取值
        String token = imageData.getToken();

        // Detaching first keeps setChecked from firing the listener left by the previous image
        // bound to this recycled cell.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        // Checked only if the image is in its token's set; the result is also stored by path as
        // the bind-time state the listener compares against.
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
                // Acts only on a real change: checking adds to the token's set, creating it if
                // absent, and unchecking removes the image but keeps an emptied set in the map.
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

                    // Redraws, then posts message what 10 carrying the whole selectMap to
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

                // Toggles membership directly without consulting isCheckedMap: a first tap on an
                // unselected image adds it, a second removes it; the redraw then rebinds the
                // checkbox to match.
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
