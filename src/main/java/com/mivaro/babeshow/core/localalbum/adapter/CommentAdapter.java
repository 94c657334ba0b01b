/*
 * Backs a comment list with one row per string in the supplied list. Each row inflates
 * item_comment_list and caches its photo, commenter, date and comment views in a ViewHolder kept
 * as the row's tag, so recycled rows skip the view lookups.
 */
package com.mivaro.babeshow.core.localalbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.babeshow.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context mContext = null;


    /**
     * 图片数据
     */
    List<String> imageGroup;


    /**
     * Stores the list by reference; getCount and getItem read it directly, so it must not be null.
     */
    public CommentAdapter(Context context, List<String> mImageGroupList) {
        this.mContext = context;
        this.imageGroup = mImageGroupList;

    }

    @Override
    public int getCount() {
        return imageGroup.size();
    }

    @Override
    public String getItem(int position) {
        return imageGroup.get(position);
    }

    /**
     * The row position doubles as its id, so an id does not stay with an item if the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list has none to recycle.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_list, null);
            holder.imgCommentPhoto = (ImageView) convertView.findViewById(R.id.item_comment_photo);
            holder.tvCommentCommiter = (TextView) convertView.findViewById(R.id.item_comment_commit);
            holder.tvCommentDate = (TextView) convertView.findViewById(R.id.item_comment_date);
            holder.tvComment = (TextView) convertView.findViewById(R.id.item_comments);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String getItem = getItem(position);

        return convertView;
    }

    static class ViewHolder {
        /**
         * 图片
         */
        ImageView imgCommentPhoto;
        TextView tvComment;
        TextView tvCommentCommiter;
        TextView tvCommentDate;

    }

}
