/*
 * Lists the topics found by a search inside topics. The list comes from the response data given to
 * the constructor, or later from setTopicList. Each getView binds one topic: the creator's avatar
 * and name, an optional clickable circle name, the pinned, activity and highlight badges, the
 * title, view and reply counts, time, and up to three picture thumbnails with video badges and a
 * total label. Tapping the circle name opens TalklistActivity with a serialized
 * CircleInterfaceModel. Rows are recycled, so every view that changes per topic is explicitly set
 * or hidden on each bind.
 */
package com.mivaro.babeshow.core.talk.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.mivaro.babeshow.core.babyshow.model.CircleInterfaceModel;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.core.talk.bean.QueryPersonalTalkResp;
import com.mivaro.babeshow.core.talk.bean.topicBean;

import java.util.List;

/**
 * @Description: 话题内搜索话题列表数据源
 */
public class SearchTopicAdapter extends BaseAdapter {
    /**
     * Pic type that gets the video badge; getView also treats type 4 the same way.
     */
    private final int VIDEO_TYPE = 6;
    private LayoutInflater inflater;
    private Context mContext;
    private List<topicBean> topicList;
    /**
     * Taken from the ImageLoader singleton in the constructor and reused for every row.
     */
    private ImageLoader imageLoader;
    /**
     * Options for topic pictures: EXIF-aware, cached in memory and on disk, with the bg_zhanweitu
     * drawable shown while loading.
     */
    public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu)
            .build();
    /**
     * Options for the creator avatar, showing the icon_mrtx drawable while loading.
     */
    public DisplayImageOptions imageIconOptionsFade = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.icon_mrtx)
            .build();

    /**
     * A null response leaves topicList null, which getCount turns into zero rows until
     * setTopicList supplies a list.
     */
    public SearchTopicAdapter(Context context, QueryPersonalTalkResp.Data talkRespData) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        if (talkRespData != null) {
            topicList = talkRespData.getTopicList();
        }
    }

    public int getCount() {
        return topicList == null ? 0 : topicList.size();
    }

    /**
     * Returns null instead of failing when no list is set; with a list, the position must be in
     * range.
     */
    public Object getItem(int position) {
        return topicList == null ? null : topicList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.search_topic_item_list, null);
            holder.mGrpTopicThumb = (ImageView) convertView.findViewById(R.id.grp_topic_thumb);
            holder.mGrpTopicAdminName = (TextView) convertView.findViewById(R.id.grp_topic_admin_name);
            holder.mGrpCircleName = (TextView) convertView.findViewById(R.id.grp_circle_name);
            holder.mGrpTopicIsTop = (TextView) convertView.findViewById(R.id.grp_topic_is_top);
            holder.mGrpTopicIsHuo = (TextView) convertView.findViewById(R.id.grp_topic_is_huo);
            holder.mGrpTopicIsGood = (TextView) convertView.findViewById(R.id.grp_topic_is_good);
            holder.mGrpTopicTitle = (TextView) convertView.findViewById(R.id.grp_topic_title);
            holder.mGrpTopicClickNum = (TextView) convertView.findViewById(R.id.grp_topic_click_num);
            holder.mGrpTopicReplyNum = (TextView) convertView.findViewById(R.id.grp_topic_reply_num);
            holder.mGrpTopicTime = (TextView) convertView.findViewById(R.id.grp_topic_time);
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
        final topicBean item = topicList.get(position);
        // Reset before binding, so a recycled row that showed pictures does not keep them for a
        // topic without any.
        holder.threeContainer.setVisibility(View.GONE);
        holder.mMoreText.setVisibility(View.GONE);
        if (item != null) {
            if (item.getCreatorInfo() != null && !TextUtils.isEmpty(item.getCreatorInfo().getCreatorIconUrl())) {
                imageLoader.displayImage(item.getCreatorInfo().getCreatorIconUrl(), holder.mGrpTopicThumb, imageIconOptionsFade);
            } else {
                imageLoader.displayImage("drawable://2130837773", holder.mGrpTopicThumb, imageIconOptionsFade);
            }
            //话题创建人
            if (item.getCreatorInfo() != null) {
                holder.mGrpTopicAdminName.setText(item.getCreatorInfo().getCreatorName());
            }
            //所属圈子
            if (item.getCreatorInfo() != null && item.getCreatorInfo().getCircleName() != null && !item.getCreatorInfo().getCircleName().isEmpty()) {
                holder.mGrpCircleName.setVisibility(View.VISIBLE);
                holder.mGrpCircleName.setText(item.getCreatorInfo().getCircleName());
                holder.mGrpCircleName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent();
                        Bundle mBundle = new Bundle();
                        CircleInterfaceModel model = new CircleInterfaceModel();
                        // The circle id comes from the topic itself and the name from the creator
                        // info. The model URL is the configured host + "wap/circle/" + circle id,
                        // and the model travels under the key circle_goto_topic_list.
                        model.setUrl(Config.getInstance().host + "wap/circle/" + item.getCircleId());
                        model.setCircleId(item.getCircleId());
                        model.setCircleName(item.getCreatorInfo().getCircleName());
                        mBundle.putSerializable("circle_goto_topic_list", model);
                        i.putExtras(mBundle);
                        i.setClass(mContext, TalklistActivity.class);
                        mContext.startActivity(i);
                    }
                });
            } else {
                holder.mGrpCircleName.setVisibility(View.GONE);
            }

            //置顶
            if (item.getTopicIsTop() != 1) {
                holder.mGrpTopicIsTop.setVisibility(View.GONE);
            } else {
                holder.mGrpTopicIsTop.setVisibility(View.VISIBLE);
            }
            //活动贴
            if (item.getTopicType() != 1) {
                holder.mGrpTopicIsHuo.setVisibility(View.GONE);
            } else {
                holder.mGrpTopicIsHuo.setVisibility(View.VISIBLE);
            }
            //精华贴
            if (item.getTopicIsGood() != 1) {
                holder.mGrpTopicIsGood.setVisibility(View.GONE);
            } else {
                holder.mGrpTopicIsGood.setVisibility(View.VISIBLE);
            }
            //话题标题
            holder.mGrpTopicTitle.setText(item.getTopicTitle());
            //话题浏览数
            holder.mGrpTopicClickNum.setText(item.getTopicClickCnt() + "人浏览");
            //话题跟帖数
            if (item.getTopicType() == 1 && item.getTopicReplyCnt() == 0) {
                holder.mGrpTopicReplyNum.setText(item.getTopicActCnt() + "人参与");
            } else {
                holder.mGrpTopicReplyNum.setText(item.getTopicReplyCnt() + "人跟帖");
            }
            //话题更新时间
            holder.mGrpTopicTime.setText(item.getLastModifyDateAgo());
            //处理多张图片
            if (item.getTopicPicList() != null) {
                int datalen = item.getTopicPicList().size();
                if (datalen > 0) {
                    holder.threeContainer.setVisibility(View.VISIBLE);
                    // All three slots are hidden first, because a recycled row may have shown more
                    // pictures than this topic has.
                    for (int index = 0; index < 3; index++) {
                        holder.threeimgs[index].setVisibility(View.GONE);
                        holder.threeimgVideos[index].setVisibility(View.GONE);
                    }
                    // Fills min(3, datalen) slots. With 1 picture, only slot 0 loads and slots 1
                    // and 2 stay hidden.
                    for (int index = 0; index < 3 && index < datalen; index++) {
                        holder.threeimgs[index].setVisibility(View.VISIBLE);
                        imageLoader.displayImage(item.getTopicPicList().get(index).getPicUrl(), holder.threeimgs[index], imageOptionsFade);
                        // Pic types 6 and 4 both get the video badge over the thumbnail, and any
                        // other type hides it.
                        if (item.getTopicPicList().get(index).getPicType() == VIDEO_TYPE || item.getTopicPicList().get(index).getPicType() == 4) {
                            holder.threeimgVideos[index].setVisibility(View.VISIBLE);
                        } else {
                            holder.threeimgVideos[index].setVisibility(View.GONE);
                        }
                    }
                    // More than three pictures also shows the total; for example, 7 pictures give
                    // three thumbnails and the label 共7张.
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
        public TextView mGrpTopicAdminName;//话题创建人
        public ImageView mGrpTopicThumb;//话题头像
        public TextView mGrpCircleName;//话题所属圈子
        public TextView mGrpTopicIsTop;//置顶
        public TextView mGrpTopicIsHuo;//活动贴
        public TextView mGrpTopicIsGood;//精华贴
        public TextView mGrpTopicTitle;//话题标题
        public TextView mGrpTopicClickNum;//浏览人数
        public TextView mGrpTopicReplyNum;//话题回复数量
        public TextView mGrpTopicTime;//话题更新时间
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
    public void setTopicList(List<topicBean> topicList) {
        this.topicList = topicList;
    }
}
