/*
 * Shows each image group as one list row with a square thumbnail of the group's first image, the
 * group's directory name and its image count in parentheses. The screen width is read once in the
 * constructor and sizes every thumbnail. getView recycles rows through a ViewHolder kept as the
 * row's tag and hands each thumbnail to the shared Universal Image Loader instance.
 */
package com.mivaro.babeshow.core.localalbum.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.localalbum.model.ImageData;
import com.mivaro.babeshow.core.localalbum.model.ImageGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CategoryListAdapter extends BaseAdapter {

    private Context mContext = null;
    Handler uiHandler;


    /**
     * 图片数据
     */
    private List<ImageGroup> imageGroup;
    /**
     * Thumbnail options: EXIF orientation is honoured, images fade in over 150 ms, results are
     * cached in memory and on disk, and the gallery icon shows while a load is pending.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(150))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.ic_menu_gallery)
            .build();


    // 用来控制CheckBox的选中状况
    public Map<String, HashSet<ImageData>> selectMap = new HashMap<String, HashSet<ImageData>>();
    public Map<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();


    public int width = 0;
    public int height = 0;


    /**
     * Keeps the caller's list by reference, so getCount and getItem read it directly and it must
     * not be null; width is the screen width in pixels at construction time.
     */
    public CategoryListAdapter(Context context, List<ImageGroup> mImageGroupList) {
        this.mContext = context;
        this.imageGroup = mImageGroupList;
        DisplayMetrics dm = new DisplayMetrics();
        dm = mContext.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    public void setSelectMap(Map<String, HashSet<ImageData>> selectMap) {
        this.selectMap = selectMap;
    }

    @Override
    public int getCount() {
        return imageGroup.size();
    }

    @Override
    public ImageGroup getItem(int position) {
        return imageGroup.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row inflates the layout and caches its three views in the holder; a recycled row
        // reads the holder back from its tag and skips the view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_list, null);
            holder.mImgPhoto = (ImageView) convertView.findViewById(R.id.item_img_photo);
            holder.tvDirName = (TextView) convertView.findViewById(R.id.item_tv_dirname);
            holder.tvCount = (TextView) convertView.findViewById(R.id.item_tv_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The square side is a quarter of the screen width less 5 px, e.g. 1080 / 4 - 5 = 265 px
        // on a 1080 px wide screen.
        holder.mImgPhoto.setLayoutParams(new RelativeLayout.LayoutParams(width / 4 - 5,
                width / 4 - 5));
        // Only the first image serves as the cover, so every group must hold at least one image;
        // an empty image list makes get(0) throw.
        ImageData imageData = getItem(position).getImageList().get(0);

        String path = imageData.getPath();
        String url = "file://" + path;

        // 加载图片
        ImageLoader.getInstance().displayImage(url, holder.mImgPhoto, imageOptions);
        Log.e("url", "url===" + url);


        holder.tvDirName.setText(getItem(position).getDirName());
        holder.tvCount.setText("(" + getItem(position).getImageCount() + ")");


        return convertView;
    }

    static class ViewHolder {
        /**
         * 图片
         */
        ImageView mImgPhoto;
        TextView tvDirName;
        TextView tvCount;

    }

}
