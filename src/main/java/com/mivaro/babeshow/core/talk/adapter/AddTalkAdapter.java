/*
 * Backs the image grid used when adding a topic. Each entry of the caller's upload list becomes a
 * thumbnail cell with a delete badge, and one trailing cell acts as the add button. The adapter
 * never changes the list itself. Every tap is sent to the caller's Handler instead: what 0 means
 * add, what 1 means delete, and what 2 means edit, with the position in obj for the last two. The
 * owner therefore has to update the list and refresh the grid. The grid is capped at nine cells.
 */
package com.mivaro.babeshow.core.talk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.model.UploadBean;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.util.LinkedList;
import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;

/**
 * @Description: 添加话题-图片列表使用adapter
 */
public class AddTalkAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Overwritten in the constructor by the caller's list reference, so edits the owner makes to
	 * that list are what later getCount and getView calls read.
	 */
	private List<UploadBean> uploadList = new LinkedList<UploadBean>();
	private Context mContext;
    private Handler mhandler;
    /**
     * Shared by every thumbnail: honours EXIF orientation, caches in memory and on disk, and shows
     * the bg_zhanweitu1 drawable until the bitmap arrives.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .displayer(new ScaleInBitmapDisplayer(200,true,true,false))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu1)
            .build();

	/**
	 * 添加话题-图片列表使用adapter
	 * @param context Context
     * @param upList 图片列表List
     * @param handler 用于更新数据
	 */
	public AddTalkAdapter(Context context,List<UploadBean> upList,Handler handler) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		uploadList=upList;
		mhandler=handler;
	}

	/**
	 * One cell per upload plus the add cell, capped at 9. For example, 3 uploads give 4 cells and
	 * 8 uploads give 9 with the add cell last. With 9 or more uploads there are 9 cells and no add
	 * cell, because no position then equals the list size.
	 */
	public int getCount() {
        return uploadList.size()+1<9?uploadList.size()+1:9;
	}

	public Object getItem(int position) {
        // A position at or past the list end (the add cell) is mapped to the last upload rather
        // than out of range.
        int pos=(position>=uploadList.size()?uploadList.size()-1:position);
		return uploadList.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.addtalk_grid_item, null);
			LogBabyShow.d("convertView=>"+convertView);
			holder.icon =  (ImageView) convertView.findViewById(R.id.img_icon);
			holder.icon2 =  (ImageView) convertView.findViewById(R.id.img_icon2);
            holder.del=(ImageView) convertView.findViewById(R.id.img_del);
			holder.videoimg =  (ImageView) convertView.findViewById(R.id.video_list_img3);
			holder.piceditText =  (TextView) convertView.findViewById(R.id.editpic_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LogBabyShow.d("position=>"+position);
		// The cell whose position equals the list size is the add button, and it only exists while
		// fewer than 9 uploads are held.
		if(position==uploadList.size()){
            holder.videoimg.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.icon2.setVisibility(View.VISIBLE);
			holder.piceditText.setVisibility(View.GONE);
            // The add icon is unselected only when the list is empty and selected once at least
            // one image precedes it.
            if(position==0){
                holder.icon2.setSelected(false);//添加按钮
            }else{
                holder.icon2.setSelected(true);//添加按钮
            }
            holder.del.setVisibility(View.INVISIBLE);
            holder.icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mhandler.sendEmptyMessage(0);
                }
            });
		}else{
            String bitmappath=uploadList.get(position).getFilepath();
            if (bitmappath != null) {
                if (!bitmappath.startsWith("http://")) {
                    bitmappath = "file://" + bitmappath;
                }
                ImageLoader.getInstance().displayImage(bitmappath, holder.icon,imageOptions);
            }
			holder.icon.setVisibility(View.VISIBLE);
            holder.icon2.setVisibility(View.GONE);
			holder.del.setVisibility(View.VISIBLE);
            //删除
            final int position1=position;
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg=mhandler.obtainMessage();
                    msg.obj=position1;
                    msg.what=1;
                    mhandler.sendMessage(msg);
                }
            });
            //修改
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit taps are dropped when UITool reports a fast repeat click or while the
                    // application flags a topic picture download as in progress.
                    if (UITool.isFastClick() || MainApplication.getInstance().getIsTalkPpyPicDownloading()) {
                        return;
                    }
                    Message msg=mhandler.obtainMessage();
                    msg.obj=position1;
                    msg.what=2;
                    mhandler.sendMessage(msg);
                }
            });
            // Pic type 6 shows the video overlay and hides the edit label, and any other type
            // shows the edit label instead.
            if(uploadList.get(position).getPicType()==6) {
                //如果是视频
                holder.videoimg.setVisibility(View.VISIBLE);
                holder.piceditText.setVisibility(View.GONE);
            }else{
                holder.videoimg.setVisibility(View.GONE);
                holder.piceditText.setVisibility(View.VISIBLE);
            }
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon,icon2,del;
		ImageView videoimg;
		TextView piceditText;
	}
}
