/*
 * Binds a mixed list of FocusComment.Data entries to a list widget, drawing each row with one of
 * two layouts chosen by the entry's getIsTopic flag: 1 gives a topic row and 0 gives a reply row.
 * getView inflates a row once per layout type and caches its child views in a holder stored as the
 * view's tag. It then refills that holder from the entry at the position, loading the avatar and
 * up to three thumbnails through the shared ImageLoader singleton. Taps on the circle name, and on
 * a reply's topic title, go to the two listener interfaces with the row position. The list is held
 * by reference and can be swapped with setList.
 */
package com.mivaro.babeshow.core.babyshow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.babyshow.model.FocusComment;

import java.util.List;

public class FocusCommentAdapter extends BaseAdapter{
	private String TAG = FocusCommentAdapter.class.getSimpleName();
	/**视频类型*/
	private final int VIDEO_TYPE = 6;
	
	private Context context;
	/**
	 * View-type codes returned by getItemViewType. The framework uses them as indexes into its
	 * recycle pools, so they must stay within 0 to getViewTypeCount() - 1.
	 */
	private final int REPLY_TAG = 0;
	private final int TOPIC_TAG = 1;
	LayoutInflater inflater;
	/**
	 * Held by reference, not copied; changes to it, or a new list passed to setList, only appear
	 * after the host calls notifyDataSetChanged.
	 */
	private List<FocusComment.Data> list;
	
	/**图片下载器*/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar options: shows icon_mrtx while loading, caches in memory and on disk, follows EXIF
	 * orientation, and decodes as RGB_565, which uses 2 bytes per pixel instead of 4 and has no
	 * alpha.
	 */
	public DisplayImageOptions imageIconOptionsFade = new DisplayImageOptions.Builder()
	.considerExifParams(true)
	.cacheOnDisk(true)
	.cacheInMemory(true)
	.showImageOnLoading(R.drawable.icon_mrtx)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * Same settings as imageIconOptionsFade except for the bg_zhanweitu placeholder; used for the
	 * three thumbnail slots.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
	.considerExifParams(true)
	.cacheOnDisk(true)
	.cacheInMemory(true)
	.showImageOnLoading(R.drawable.bg_zhanweitu)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	
	/**
	 * Either listener may be null, because every click handler checks for null before calling it.
	 */
	public FocusCommentAdapter(Context context, List<FocusComment.Data> list, 
			OnItemCircleClickListener listenerCircle, OnItemTopicTitleClickListener listenerTopicTitle) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.listenerCircle = listenerCircle;
		this.listenerTopicTitle = listenerTopicTitle;
	}
	

	@Override
	public int getViewTypeCount() {
		// Two layouts mean two recycle pools, so getView only receives a convertView that was
		// built for the same row type.
		return 2;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// Maps getIsTopic 1 to TOPIC_TAG and 0 to REPLY_TAG; any other value gives -1, which
		// getView rejects by throwing when it has to inflate a new row.
		return list.get(position).getIsTopic()==1 ? TOPIC_TAG : list.get(position).getIsTopic()==0 ? REPLY_TAG : -1;
	}
	
	public List<FocusComment.Data> getList() {
		return list;
	}

	public void setList(List<FocusComment.Data> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	private OnItemCircleClickListener listenerCircle;
	private OnItemTopicTitleClickListener listenerTopicTitle;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder that matches this row's type gets assigned; the other one stays null and
		// is never read.
		ViewHolderTopic holderTopic = null;
		ViewHolderReply holderReply = null;
		int type = getItemViewType(position);
        
		if (convertView == null) {
			switch (type) {
			// An unknown getIsTopic value has no layout, so the call fails with a RuntimeException
			// wrapping an empty Exception.
			case -1:
				RuntimeException r = new RuntimeException(new Exception());
				throw r;
			case REPLY_TAG:
				holderReply = new ViewHolderReply();
				convertView = inflater.inflate(R.layout.focus_reply_list_item, null);
				holderReply.mGrpReplyThumb = (RoundImageView) convertView.findViewById(R.id.grp_reply_thumb);
				holderReply.mGrpCircleName = (TextView) convertView.findViewById(R.id.grp_circle_name);
				holderReply.mGrpReplyTitle = (TextView) convertView.findViewById(R.id.grp_reply_title);
				holderReply.mGrpReplyCommentTitle = (TextView) convertView.findViewById(R.id.grp_reply_comment_title);
				// Fake bold is set once at inflation, and recycled reply rows keep it.
				holderReply.mGrpReplyCommentTitle.getPaint().setFakeBoldText(true);
				holderReply.mGrpReplyComment = (TextView) convertView.findViewById(R.id.grp_reply_comment);
				holderReply.mGrpReplyCommentNum = (TextView) convertView.findViewById(R.id.grp_reply_comment_num);
				holderReply.mGrpReplyTime = (TextView) convertView.findViewById(R.id.grp_reply_time);
				holderReply.mGrpReplyPraiseNum = (TextView) convertView.findViewById(R.id.grp_reply_praise_num);
				holderReply.threeContainer = (LinearLayout)convertView.findViewById(R.id.three_gallery_container);
				holderReply.threeImg1  = (ImageView)convertView.findViewById(R.id.three_img1) ;
				holderReply.threeImg2 = (ImageView)convertView.findViewById(R.id.three_img2) ;
				holderReply.threeImg3 = (ImageView)convertView.findViewById(R.id.three_img3) ;
				holderReply.threeImg1_video  = (ImageView)convertView.findViewById(R.id.video_three_img1) ;
				holderReply.threeImg2_video = (ImageView)convertView.findViewById(R.id.video_three_img2) ;
				holderReply.threeImg3_video = (ImageView)convertView.findViewById(R.id.video_three_img3) ;
				// The two arrays list the thumbnail slots and their video overlays in the same
				// order, so slot i and overlay i can be handled together in the binding loops.
				holderReply.threeimgs = new ImageView[]{holderReply.threeImg1 , holderReply.threeImg2 , holderReply.threeImg3 };
				holderReply.threeimgVideos = new ImageView[]{holderReply.threeImg1_video , holderReply.threeImg2_video , holderReply.threeImg3_video };
				holderReply.mMoreText = (TextView) convertView.findViewById(R.id.more_text);
				// The holder is stored as the tag so that a recycled view skips every findViewById
				// lookup.
				convertView.setTag(holderReply);
				break;
			case TOPIC_TAG:
				holderTopic = new ViewHolderTopic();
				convertView = inflater.inflate(R.layout.focus_topic_list_item, null);
				holderTopic.mGrpTopicThumb = (ImageView) convertView.findViewById(R.id.grp_topic_thumb);
				holderTopic.mGrpTopicAdminName = (TextView) convertView.findViewById(R.id.grp_topic_admin_name);
				holderTopic.mGrpCircleName = (TextView) convertView.findViewById(R.id.grp_circle_name);
				holderTopic.mGrpTopicIsTop = (TextView) convertView.findViewById(R.id.grp_topic_is_top);
				holderTopic.mGrpTopicIsHuo = (TextView) convertView.findViewById(R.id.grp_topic_is_huo);
				holderTopic.mGrpTopicIsGood = (TextView) convertView.findViewById(R.id.grp_topic_is_good);
				holderTopic.mGrpTopicTitle = (TextView) convertView.findViewById(R.id.grp_topic_title);
				holderTopic.mGrpTopicClickNum = (TextView) convertView.findViewById(R.id.grp_topic_click_num);
				holderTopic.mGrpTopicReplyNum = (TextView) convertView.findViewById(R.id.grp_topic_reply_num);
				holderTopic.mGrpTopicTime = (TextView) convertView.findViewById(R.id.grp_topic_time);
				holderTopic.threeContainer = (LinearLayout)convertView.findViewById(R.id.three_gallery_container);
				holderTopic.threeImg1  = (ImageView)convertView.findViewById(R.id.three_img1) ;
				holderTopic.threeImg2 = (ImageView)convertView.findViewById(R.id.three_img2) ;
				holderTopic.threeImg3 = (ImageView)convertView.findViewById(R.id.three_img3) ;
				holderTopic.threeImg1_video  = (ImageView)convertView.findViewById(R.id.video_three_img1) ;
				holderTopic.threeImg2_video = (ImageView)convertView.findViewById(R.id.video_three_img2) ;
				holderTopic.threeImg3_video = (ImageView)convertView.findViewById(R.id.video_three_img3) ;
				holderTopic.threeimgs = new ImageView[]{holderTopic.threeImg1 , holderTopic.threeImg2 , holderTopic.threeImg3 };
				holderTopic.threeimgVideos = new ImageView[]{holderTopic.threeImg1_video , holderTopic.threeImg2_video , holderTopic.threeImg3_video };
				holderTopic.mMoreText = (TextView) convertView.findViewById(R.id.more_text);
				convertView.setTag(holderTopic);
				break;

			default:
				break;
			}
		} else {
			switch (type) {
			case REPLY_TAG:
				// A recycled view comes from the pool of the same type, so this cast matches the
				// tag set at inflation.
				holderReply = (ViewHolderReply) convertView.getTag();
				break;
			case TOPIC_TAG:
				holderTopic = (ViewHolderTopic) convertView.getTag();
			default:
				break;
			}

		}
		
		switch (type) {
		case REPLY_TAG:
			// Hidden first because a recycled row may still show them from an earlier entry; they
			// are shown again below only when this entry has pictures.
			holderReply.threeContainer.setVisibility(View.GONE);
			holderReply.mMoreText.setVisibility(View.GONE);
			FocusComment.Data dataReply = list.get(position);
			if (dataReply != null) {
				if (TextUtils.isEmpty(dataReply.getReplyCreatorIconUrl())) {
					imageLoader.displayImage("drawable://2130837773", holderReply.mGrpReplyThumb,imageIconOptionsFade);
				} else {
					imageLoader.displayImage(dataReply.getReplyCreatorIconUrl(), holderReply.mGrpReplyThumb,imageIconOptionsFade);
				}
				
				if (null != dataReply.getCircleName() && !dataReply.getCircleName().isEmpty()) {
					holderReply.mGrpCircleName.setVisibility(View.VISIBLE);
					holderReply.mGrpCircleName.setText(dataReply.getCircleName());
					// A new listener is attached on every bind, so the captured position is always
					// the current one; the callback gets that position, not the entry.
					holderReply.mGrpCircleName.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != listenerCircle) {
								listenerCircle.onClick(v, position);
							}
						}
					});
				} else {
					holderReply.mGrpCircleName.setVisibility(View.GONE);
				}
				
				holderReply.mGrpReplyTitle.setText(dataReply.getReplyCreatorName());
				holderReply.mGrpReplyCommentTitle.setText(dataReply.getTopicTitle());
				// Topic-title taps on reply rows go to listenerTopicTitle; topic rows set no title
				// listener.
				holderReply.mGrpReplyCommentTitle.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != listenerTopicTitle) {
							listenerTopicTitle.onClick(v, position);
						}
					}
				});
				holderReply.mGrpReplyComment.setText(dataReply.getReplyContent());
				// Each count is joined to a fixed text label; for example, 5 shows as "5" followed
				// by the label.
				holderReply.mGrpReplyCommentNum.setText(dataReply.getReplyCommentCnt() + "人评论");
				holderReply.mGrpReplyTime.setText(dataReply.getLastModifyDateAgo());
				holderReply.mGrpReplyPraiseNum.setText(dataReply.getReplyPraiseCnt() + "人点赞");
				// When the picture list is null the container stays hidden from the reset above.
				if(dataReply.getTopicPicList() != null)
				{
					int datalen = dataReply.getTopicPicList().size();
					if(datalen > 0)
					{
						holderReply.threeContainer.setVisibility(View.VISIBLE);
						// All three slots and overlays are cleared first, so slots past datalen
						// don't keep images from a recycled row.
						for(int index = 0 ; index < 3 ; index++)
						{
							holderReply.threeimgs[index].setVisibility(View.GONE);
							holderReply.threeimgVideos[index].setVisibility(View.GONE);
						}
						// Fills at most three slots; for example, datalen 2 shows slots 0 and 1
						// and leaves slot 2 hidden.
						for(int index = 0; index < 3 && index < datalen;index++)
						{
							holderReply.threeimgs[index].setVisibility(View.VISIBLE);
							imageLoader.displayImage(dataReply.getTopicPicList().get(index).getPicUrl(), holderReply.threeimgs[index] ,  imageOptionsFade);
							// The overlay shows when the pic type is VIDEO_TYPE (6) or 4; any
							// other value hides it.
							if(dataReply.getTopicPicList().get(index).getPicTyple() == VIDEO_TYPE || dataReply.getTopicPicList().get(index).getPicTyple() == 4)
							{
								holderReply.threeimgVideos[index].setVisibility(View.VISIBLE);
							}else {
								holderReply.threeimgVideos[index].setVisibility(View.GONE);
							}
							
						}
						
						
						// The total appears only when there are more than three pictures; datalen
						// 7 shows slots 0 to 2 plus text built around 7, while exactly 3 keeps the
						// text hidden.
						if(datalen > 3)
						{
							holderReply.mMoreText.setVisibility(View.VISIBLE);
							holderReply.mMoreText.setText("共"+datalen+"张");
						}
						
					}
					else{
						holderReply.threeContainer.setVisibility(View.GONE);
					}
					
				}
				
				
				
			}
			break;
		case TOPIC_TAG:
			// Same reset as in the reply branch, because recycled topic rows may still be showing
			// these views.
			holderTopic.threeContainer.setVisibility(View.GONE);
			holderTopic.mMoreText.setVisibility(View.GONE);
			FocusComment.Data dataTopic = list.get(position);
			if (dataTopic != null) {
				
				if (TextUtils.isEmpty(dataTopic.getCreatorIconUrl())) {
					imageLoader.displayImage("drawable://2130837773", holderTopic.mGrpTopicThumb,imageIconOptionsFade);
				} else {
					imageLoader.displayImage(dataTopic.getCreatorIconUrl(), holderTopic.mGrpTopicThumb,imageIconOptionsFade);
				}
				
				holderTopic.mGrpTopicAdminName.setText(dataTopic.getCreatorName());
				if (null != dataTopic.getCircleName() && !dataTopic.getCircleName().isEmpty()) {
					holderTopic.mGrpCircleName.setVisibility(View.VISIBLE);
					holderTopic.mGrpCircleName.setText(dataTopic.getCircleName());
					holderTopic.mGrpCircleName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != listenerCircle) {
								listenerCircle.onClick(v, position);
							}
						}
					});
				} else {
					holderTopic.mGrpCircleName.setVisibility(View.GONE);
				}
				
				// Each badge shows only when its flag is exactly 1; any other value hides it,
				// which also clears a badge left over on a recycled row.
				if (dataTopic.getTopicIsTop() != 1) {
					holderTopic.mGrpTopicIsTop.setVisibility(View.GONE);
				} else {
					holderTopic.mGrpTopicIsTop.setVisibility(View.VISIBLE);
				}
				
				// getTopicType 1 drives this badge and also changes which count the reply-number
				// text shows below.
				if (dataTopic.getTopicType() != 1) {
					holderTopic.mGrpTopicIsHuo.setVisibility(View.GONE);
				} else {
					holderTopic.mGrpTopicIsHuo.setVisibility(View.VISIBLE);
				}
				
				if (dataTopic.getTopicIsGood() != 1) {
					holderTopic.mGrpTopicIsGood.setVisibility(View.GONE);
				} else {
					holderTopic.mGrpTopicIsGood.setVisibility(View.VISIBLE);
				}
				
				holderTopic.mGrpTopicTitle.setText(dataTopic.getTopicTitle());
				holderTopic.mGrpTopicClickNum.setText(dataTopic.getTopicClickCnt() + "人浏览");
				
				// Type 1 topics with no replies show the getTopicActCnt count and label instead;
				// for example, type 1, 0 replies and 12 acts shows 12, while type 1 with 3 replies
				// shows 3 with the reply label.
				if (dataTopic.getTopicType() == 1
						&& dataTopic.getTopicReplyCnt() == 0) {
					holderTopic.mGrpTopicReplyNum.setText(dataTopic.getTopicActCnt() + "人参与");
				} else {
					holderTopic
							.mGrpTopicReplyNum.setText(dataTopic.getTopicReplyCnt() + "人跟帖");
				}
				
				holderTopic.mGrpTopicTime.setText(dataTopic.getLastModifyDateAgo());
				if(dataTopic.getTopicPicList() != null)
				{
					int datalen = dataTopic.getTopicPicList().size();
					if(datalen > 0)
					{
						holderTopic.threeContainer.setVisibility(View.VISIBLE);
						
						for(int index = 0 ; index < 3 ; index++)
						{
							holderTopic.threeimgs[index].setVisibility(View.GONE);
							holderTopic.threeimgVideos[index].setVisibility(View.GONE);
						}
						
						// Same three-slot fill as in the reply branch: clear all slots, fill up to
						// min(3, datalen), and add the total text only above three.
						for(int index = 0; index < 3 && index < datalen;index++)
						{
							holderTopic.threeimgs[index].setVisibility(View.VISIBLE);
							imageLoader.displayImage(dataTopic.getTopicPicList().get(index).getPicUrl(), holderTopic.threeimgs[index] ,  imageOptionsFade);
							if(dataTopic.getTopicPicList().get(index).getPicTyple() == VIDEO_TYPE || dataTopic.getTopicPicList().get(index).getPicTyple() == 4)
							{
								holderTopic.threeimgVideos[index].setVisibility(View.VISIBLE);
							}else {
								holderTopic.threeimgVideos[index].setVisibility(View.GONE);
							}
						}
						if(datalen > 3)
						{
							holderTopic.mMoreText.setVisibility(View.VISIBLE);
							holderTopic.mMoreText.setText("共"+datalen+"张");
						}
					}
					else{
						holderTopic.threeContainer.setVisibility(View.GONE);
					}
					
					
				}
				
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Receives the clicked view and the adapter position; the host can look up the entry with
	 * getItem.
	 */
	public interface OnItemCircleClickListener {
		void onClick(View v, int position);
	}
	
	public interface OnItemTopicTitleClickListener {
		void onClick(View v, int position);
	}
	
	/**
	 * Cached child views of a topic row, filled once at inflation and reused while the row is
	 * recycled.
	 */
	private static class ViewHolderTopic {
		public ImageView mGrpTopicThumb;
		public TextView mGrpTopicAdminName;
		public TextView mGrpCircleName;
		public TextView mGrpTopicIsTop;
		public TextView mGrpTopicIsHuo;
		public TextView mGrpTopicIsGood;
		public TextView mGrpTopicTitle;
		public TextView mGrpTopicClickNum;
		public TextView mGrpTopicReplyNum;
		public TextView mGrpTopicTime;
		LinearLayout threeContainer;
		ImageView threeImg1;
		ImageView threeImg2;
		ImageView threeImg3;
		ImageView threeImg1_video;
		ImageView threeImg2_video;
		ImageView threeImg3_video;
		ImageView[] threeimgs;
		ImageView[] threeimgVideos;
		public TextView mMoreText;
	}
	
	/**
	 * Cached child views of a reply row, built the same way as ViewHolderTopic but for the reply
	 * layout.
	 */
	public static class ViewHolderReply {
		public RoundImageView mGrpReplyThumb;
		public TextView mGrpReplyTitle;
		public TextView mGrpCircleName;
		public TextView mGrpReplyCommentTitle;
		public TextView mGrpReplyComment;
		public TextView mGrpReplyCommentNum;
		public TextView mGrpReplyTime;
		public TextView mGrpReplyPraiseNum;
		public ImageView mGrpReplyPraiseView;
		LinearLayout threeContainer;
		public TextView mMoreText;
		ImageView threeImg1;
		ImageView threeImg2;
		ImageView threeImg3;
		ImageView threeImg1_video;
		ImageView threeImg2_video;
		ImageView threeImg3_video;
		ImageView[] threeimgs;
		ImageView[] threeimgVideos;
	}
	
}
