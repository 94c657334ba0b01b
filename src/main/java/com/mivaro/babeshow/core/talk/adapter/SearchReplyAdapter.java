/*
 * Lists the replies found by a search inside topics. The list comes from the response data given
 * to the constructor, or later from setList. Each getView binds one reply: the author's avatar and
 * name, the topic title, the reply text, comment and praise counts, time, and up to three picture
 * thumbnails, with a video badge per thumbnail and a total label when there are more. Tapping the
 * topic title opens TalkDetailActivity for that topic. Rows are recycled, so each bind first hides
 * the picture strip and the label, then shows only what the current reply needs.
 */
package com.mivaro.babeshow.core.talk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.Config;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.core.talk.bean.QueryPersonalReplyResp;
import com.mivaro.babeshow.core.talk.bean.replyBean;

import java.util.List;

/**
 * @Description: 话题内搜索回复列表数据源
 */
public class SearchReplyAdapter extends BaseAdapter {
    /**
     * Pic type that gets the video badge; getView also treats type 4 the same way.
     */
    private final int VIDEO_TYPE = 6;
    private LayoutInflater inflater;
    private Context mContext;
    private List<replyBean> replyList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Options for reply pictures: EXIF-aware, cached in memory and on disk, with the bg_zhanweitu
     * drawable shown while loading.
     */
    public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu)
            .build();
    /**
     * Options for the author avatar, showing the icon_mrtx drawable while loading.
     */
    public DisplayImageOptions imageIconOptionsFade = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.icon_mrtx)
            .build();

    /**
     * A null response leaves replyList null, which getCount turns into zero rows until setList
     * supplies a list.
     */
    public SearchReplyAdapter(Context context, QueryPersonalReplyResp.Data replyRespData) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        if (replyRespData != null) {
            replyList = replyRespData.getReplyList();
        }
    }

    public int getCount() {
        return replyList == null ? 0 : replyList.size();
    }

    /**
     * Returns null instead of failing when no list is set; with a list, the position must be in
     * range.
     */
    public Object getItem(int position) {
        return replyList == null ? null : replyList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.search_reply_item_list, null);
            holder.mGrpReplyThumb = (RoundImageView) convertView.findViewById(R.id.grp_reply_thumb);
            holder.mGrpReplyTitle = (TextView) convertView.findViewById(R.id.grp_reply_title);
            holder.mGrpReplyCommentTitle = (TextView) convertView.findViewById(R.id.grp_reply_comment_title);
            holder.mGrpReplyComment = (TextView) convertView.findViewById(R.id.grp_reply_comment);
            holder.mGrpReplyCommentNum = (TextView) convertView.findViewById(R.id.grp_reply_comment_num);
            holder.mGrpReplyTime = (TextView) convertView.findViewById(R.id.grp_reply_time);
            holder.mGrpReplyPraiseNum = (TextView) convertView.findViewById(R.id.grp_reply_praise_num);
            holder.mMoreText = (TextView) convertView.findViewById(R.id.more_text);
            holder.threeContainer = (LinearLayout) convertView.findViewById(R.id.three_gallery_container);
            holder.threeImg1 = (ImageView) convertView.findViewById(R.id.three_img1);
            holder.threeImg2 = (ImageView) convertView.findViewById(R.id.three_img2);
            holder.threeImg3 = (ImageView) convertView.findViewById(R.id.three_img3);
            holder.threeImg1_video = (ImageView) convertView.findViewById(R.id.video_three_img1);
            holder.threeImg2_video = (ImageView) convertView.findViewById(R.id.video_three_img2);
            holder.threeImg3_video = (ImageView) convertView.findViewById(R.id.video_three_img3);
            holder.threeimgs = new ImageView[]{holder.threeImg1, holder.threeImg2, holder.threeImg3};
            holder.threeimgVideos = new ImageView[]{holder.threeImg1_video, holder.threeImg2_video, holder.threeImg3_video};
            holder.mMoreText = (TextView) convertView.findViewById(R.id.more_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset first, so a recycled row that showed pictures does not keep them when this reply
        // has none.
        holder.threeContainer.setVisibility(View.GONE);
        holder.mMoreText.setVisibility(View.GONE);
        final replyBean item = replyList.get(position);
        // A null entry still takes a row, but only the reset above is applied to it.
        if (item != null) {
            if (item.getCreatorInfo() != null && !TextUtils.isEmpty(item.getCreatorInfo().getCreatorIconUrl())) {
                imageLoader.displayImage(item.getCreatorInfo().getCreatorIconUrl(), holder.mGrpReplyThumb, imageIconOptionsFade);
            } else {
                imageLoader.displayImage("drawable://2130837773", holder.mGrpReplyThumb, imageIconOptionsFade);
            }
            if (item.getCreatorInfo() != null) {
                holder.mGrpReplyTitle.setText(item.getCreatorInfo().getCreatorName());
            }
            holder.mGrpReplyCommentTitle.setText(item.getTopicTitle());
            holder.mGrpReplyComment.setText(item.getReplyContent());
            // Appending "" turns the counts into strings, since passing an int to setText would be
            // read as a resource id.
            holder.mGrpReplyCommentNum.setText(item.getReplyCommentCnt() + "");
            holder.mGrpReplyTime.setText(item.getLastModifyDateAgo());
            holder.mGrpReplyPraiseNum.setText(item.getReplyPraiseCnt() + "");
            // Sends topicId as a string, topicTitle, the first picture's URL as sharePicUrl when
            // any picture exists, and url built as the configured host + "wap/topic/" + topic id.
            holder.mGrpReplyCommentTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent();
                    i.putExtra("topicId", String.valueOf(item.getTopicId()));
                    i.putExtra("topicTitle", item.getTopicTitle());
                    if (item.getReplyPicList() != null && item.getReplyPicList().size() > 0) {
                        i.putExtra("sharePicUrl", item.getReplyPicList().get(0).getPicUrl());
                    }
                    i.putExtra("url", Config.getInstance().host + "wap/topic/" + item.getTopicId());
                    i.setClass(mContext, TalkDetailActivity.class);
                    mContext.startActivity(i);
                }
            });

            // Any positive isPraised selects the praise view and zero or less clears it; both
            // branches are needed so a recycled row drops a stale state.
            if (item.getIsPraised() > 0) {
                holder.mGrpReplyPraiseNum.setSelected(true);
            } else {
                holder.mGrpReplyPraiseNum.setSelected(false);
            }

            // A null or empty picture list leaves the strip hidden.
            if (item.getReplyPicList() != null) {
                int datalen = item.getReplyPicList().size();
                if (datalen > 0) {
                    holder.threeContainer.setVisibility(View.VISIBLE);
                    // All three slots are hidden first, because a recycled row may have shown more
                    // pictures than this reply has.
                    for (int index = 0; index < 3; index++) {
                        holder.threeimgs[index].setVisibility(View.GONE);
                        holder.threeimgVideos[index].setVisibility(View.GONE);
                    }
                    // Fills min(3, datalen) slots. With 2 pictures, slots 0 and 1 load and slot 2
                    // stays hidden from the loop above.
                    for (int index = 0; index < 3 && index < datalen; index++) {
                        holder.threeimgs[index].setVisibility(View.VISIBLE);
                        imageLoader.displayImage(item.getReplyPicList().get(index).getPicUrl(), holder.threeimgs[index], imageOptionsFade);
                        // Pic types 6 and 4 both get the video badge over the thumbnail, and any
                        // other type hides it.
                        if (item.getReplyPicList().get(index).getPicType() == VIDEO_TYPE || item.getReplyPicList().get(index).getPicType() == 4) {
                            holder.threeimgVideos[index].setVisibility(View.VISIBLE);
                        } else {
                            holder.threeimgVideos[index].setVisibility(View.GONE);
                        }
                    }
                    // More than three pictures also shows the total; for example, 5 pictures give
                    // three thumbnails and the label 共5张.
                    if (datalen > 3) {
                        holder.mMoreText.setVisibility(View.VISIBLE);
                        holder.mMoreText.setText("共" + datalen + "张");
                    }
                } else {
                    holder.threeContainer.setVisibility(View.GONE);
                }
            } else {
                holder.threeContainer.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds one row's views so a recycled row skips findViewById; the two arrays let the picture
     * loops index the three slots and their badges.
     */
    private static class ViewHolder {
        public RoundImageView mGrpReplyThumb;//回复人头像
        public TextView mGrpReplyTitle;//回复人名称
        public TextView mGrpReplyCommentTitle;//话题标题
        public TextView mGrpReplyComment;//回复内容
        public TextView mGrpReplyCommentNum;//回复数量
        public TextView mGrpReplyTime;//回复时间
        public TextView mGrpReplyPraiseNum;//点赞按钮
        LinearLayout threeContainer;
        ImageView threeImg1;
        ImageView threeImg2;
        ImageView threeImg3;
        ImageView threeImg1_video;
        ImageView threeImg2_video;
        ImageView threeImg3_video;
        ImageView[] threeimgs;
        ImageView[] threeimgVideos;
        public TextView mMoreText;//共X张点击进入全部
    }

    /**
     * Only swaps the reference. The list view redraws after the caller calls notifyDataSetChanged.
     */
    public void setList(List<replyBean> list) {
        this.replyList = list;
    }
}
