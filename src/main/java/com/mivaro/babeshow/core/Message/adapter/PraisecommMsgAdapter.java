package com.mivaro.babeshow.core.Message.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.Message.model.GetPicDetail;
import com.mivaro.babeshow.core.album.AlbumItemActivity;
import com.mivaro.babeshow.core.album.CommentActivity;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowCommentActivity;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowDetailActivity;
import com.mivaro.babeshow.core.babyshow.activity.YingjiActivity;
import com.mivaro.babeshow.core.family.model.Member;
import com.mivaro.babeshow.core.home.model.GlobalContent;
import com.mivaro.babeshow.core.home.model.ReadMessage;
import com.mivaro.babeshow.core.home.ui.SquareImageView;
import com.mivaro.babeshow.core.mine.model.MessageItem;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.DataUtils;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

import org.apache.http.Header;

/**
 * 消息列表的Adapter
 */

public class PraisecommMsgAdapter extends BaseAdapter {
	private Context context;
	private List<MessageItem> list;// 数据源
	private int mRightWidth = 0;
	private String TAG = "SwipListViewAdapter";
	private OnItemDeleteClickListener listener;
	private Member member;
	private Picture picItem;

	private boolean isClickPic = false;

	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_3 = 3;
	final int TYPE_4 = 4;

	public PraisecommMsgAdapter(List<MessageItem> list, Context context,
								int mRightWidth, OnItemDeleteClickListener listener) {
		this.list = list;
		this.context = context;
		this.mRightWidth = mRightWidth;
		this.listener = listener;
	}

	/**
	 * Scrolls the row content back to offset 0, 0, which closes a row that was swiped to reveal
	 * the delete area.
	 */
	public void initView(View v) {

		v.scrollTo(0, 0);
	}

	/**
	 * The given list is held as is, not copied. Changes to it, or a new list, only show once the
	 * caller refreshes the view.
	 */
	public void setList(List<MessageItem> list) {
		this.list = list;
	}

	/**
	 * The list must not be null, or every call on the adapter throws.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are just positions, so they shift when items before them are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so each branch sets the visibility of every child it relies on. Otherwise
	 * a row would keep the state of whatever message it last showed.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		// Child views are looked up once per inflated row and cached in the tag. Later binds reuse
		// them through getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = View.inflate(context, R.layout.item_mymessage_list,
					null);
			viewHolder.sendericonicon = (RoundImageView) convertView.findViewById(R.id.iv_sendericon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_msgtitle);
			viewHolder.titlenote = (TextView) convertView.findViewById(R.id.tv_msgtitlenote);
			viewHolder.msg = (TextView) convertView.findViewById(R.id.tv_msg);
			viewHolder.praiseicon = (ImageView) convertView.findViewById(R.id.praise_icon);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_msgtime);
			viewHolder.delete = (ViewGroup) convertView.findViewById(R.id.holder);
			viewHolder.picture = (SquareImageView) convertView.findViewById(R.id.iv_msgpic);
			viewHolder.relRightDelete = (RelativeLayout) convertView.findViewById(R.id.rel_right_delete);
			viewHolder.txttitle = (TextView) convertView.findViewById(R.id.txt_msgpic);
			viewHolder.contentpic = (SquareImageView) convertView.findViewById(R.id.iv_contentpic);
			viewHolder.unreaddot = (TextView) convertView.findViewById(R.id.unread_dot);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 赋值
		final MessageItem temp = list.get(position);
		String msgtype = temp.getMsgTypeId();

		String msgid = temp.getMsgId();

		// A null or empty sender URL sets the default avatar directly instead of going through the
		// image loader.
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.sendericonicon);
		if (!TextUtils.isEmpty(temp.getMsgSenderIconUrl())) {
			loadImg(temp.getMsgSenderIconUrl(), viewHolder.sendericonicon, R.drawable.image_touxiang_default);
		} else {
			viewHolder.sendericonicon.setImageResource(R.drawable.image_touxiang_default);
		}

		String time = DataUtils.getDateAgo(temp.getMsgSendDatetime());
		viewHolder.time.setText(time);

		// A state of "0" shows the unread dot and any other value hides it. A null state throws
		// here, unlike the null-tolerant checks used for the URLs.
		if(temp.getMsgState().equals("0")){ //未读的红点
			viewHolder.unreaddot.setVisibility(View.VISIBLE);
		}else{
			viewHolder.unreaddot.setVisibility(View.GONE);
		}

		// The row view is stored against its item on every bind. Because views are recycled, the
		// same view can end up stored under more than one item.
		GlobalContent.viewMap.put(list.get(position), convertView);

		// Message types are compared constant-first, so a null type matches no branch. Types other
		// than "2", "6", "8", "9" and "10" only get the icon, time, unread dot and delete area set
		// here.
		if ("2".equals(msgtype)) {
			viewHolder.titlenote.setVisibility(View.GONE);
			viewHolder.msg.setVisibility(View.VISIBLE);
			viewHolder.praiseicon.setVisibility(View.GONE);
			viewHolder.msg.setText(temp.getMsgContent());
			viewHolder.title.setText(temp.getMsgSenderName());
			viewHolder.picture.setVisibility(View.VISIBLE);
			viewHolder.txttitle.setVisibility(View.GONE);
			viewHolder.contentpic.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(temp.getMsgPicUrl())) {
				loadImg(temp.getMsgPicUrl(), viewHolder.picture,
						R.drawable.bg_zhanweitu1);
			}else{
				viewHolder.picture
						.setBackgroundResource(R.drawable.bg_zhanweitu1);
			}

		} else if ("6".equals(msgtype)) {

			viewHolder.title.setText(temp.getMsgSenderName());
			viewHolder.titlenote.setVisibility(View.GONE);
			viewHolder.msg.setVisibility(View.VISIBLE);
			viewHolder.praiseicon.setVisibility(View.GONE);
			viewHolder.msg.setText(temp.getMsgContent());
			viewHolder.contentpic.setVisibility(View.GONE);

			// With a picture URL the thumbnail is shown; without one the slot shows a date-based
			// diary title instead.
			if (!TextUtils.isEmpty(temp.getMsgPicUrl())) {
				viewHolder.picture.setVisibility(View.VISIBLE);
				viewHolder.txttitle.setVisibility(View.GONE);
				loadImg(temp.getMsgPicUrl(), viewHolder.picture, R.drawable.bg_zhanweitu1);
			} else {
				viewHolder.picture.setVisibility(View.GONE);
				viewHolder.txttitle.setVisibility(View.VISIBLE);
				// The title is read as year-month-day split on "-", e.g. parts year, "03", "08"
				// become "3月8日的亲子日记". Fewer than three parts leaves the text empty, parts after
				// the third are ignored, and a null title throws.
				String diarytime = temp.getMsgTargetTitle();
				String[] time1 = diarytime.split("-");
				StringBuffer timestr = new StringBuffer();
				if (time1.length > 2) {
					String year = time1[0];
					String month = time1[1];
					String day = time1[2];
					// Only one leading zero is removed, and only when the part starts with it, so
					// "10" stays "10" and "01" becomes "1".
					if (month.startsWith("0")) {
						month = month.replaceFirst("0", "");
					}
					if (day.startsWith("0")) {
						day = day.replaceFirst("0", "");
					}
					timestr.append(month);
					timestr.append("月");
					timestr.append(day);
					timestr.append("日");
					timestr.append("的亲子日记");
				}
				viewHolder.txttitle.setText(timestr.toString());
			}

		} else if("8".equals(msgtype)){
			viewHolder.title.setText(temp.getMsgSenderName());
			viewHolder.titlenote.setVisibility(View.VISIBLE);
			viewHolder.titlenote.setText("参与了话题");
			viewHolder.txttitle.setVisibility(View.VISIBLE);
			viewHolder.picture.setVisibility(View.GONE);

			final String contentpicurl = temp.getMsgContentPicUrl();
			String targetType = temp.getMsgTargetType();

			viewHolder.txttitle.setText(temp.getMsgTargetTitle());
			if(!TextUtils.isEmpty(contentpicurl)){
				viewHolder.contentpic.setVisibility(View.VISIBLE);
				loadImg(contentpicurl, viewHolder.contentpic,
						R.drawable.bg_zhanweitu1);
			}else{
				viewHolder.contentpic.setVisibility(View.GONE);
			}

			// Target type "0" shows the text content, and "1" swaps it for the praise icon. Any
			// other value leaves the text and icon as the recycled row had them.
			if("0".equals(targetType)){
				viewHolder.msg.setVisibility(View.VISIBLE);
				viewHolder.msg.setText(temp.getMsgContent());
				viewHolder.praiseicon.setVisibility(View.GONE);
			}else if("1".equals(targetType)){
				viewHolder.msg.setVisibility(View.GONE);
				viewHolder.praiseicon.setVisibility(View.VISIBLE);
			}

		}else if("9".equals(msgtype)){

			viewHolder.title.setText(temp.getMsgSenderName());
			viewHolder.titlenote.setVisibility(View.VISIBLE);
			viewHolder.titlenote.setText("回复了跟帖");

			final String contentpicurl = temp.getMsgContentPicUrl();
			String targetIconUrl = temp.getMsgTargetIconUrl();
			String msgTargetTitle = temp.getMsgTargetTitle();
			String targetType = temp.getMsgTargetType();

			// The target icon and the target title share one slot: the icon wins when its URL is
			// set, and the title text is shown only without it.
			if(!TextUtils.isEmpty(targetIconUrl)){
				viewHolder.picture.setVisibility(View.VISIBLE);
				viewHolder.txttitle.setVisibility(View.GONE);
				loadImg(targetIconUrl, viewHolder.picture,
						R.drawable.bg_zhanweitu1);
			}else{
				viewHolder.picture.setVisibility(View.GONE);
				viewHolder.txttitle.setVisibility(View.VISIBLE);
				viewHolder.txttitle.setText(msgTargetTitle);
			}

			if(!TextUtils.isEmpty(contentpicurl)){
				viewHolder.contentpic.setVisibility(View.VISIBLE);
				loadImg(contentpicurl, viewHolder.contentpic,
						R.drawable.bg_zhanweitu1);
			}else{
				viewHolder.contentpic.setVisibility(View.GONE);
			}

			if("0".equals(targetType)){
				viewHolder.msg.setVisibility(View.VISIBLE);
				viewHolder.msg.setText(temp.getMsgContent());
				viewHolder.praiseicon.setVisibility(View.GONE);
			}else if("1".equals(targetType)){
				viewHolder.msg.setVisibility(View.GONE);
				viewHolder.praiseicon.setVisibility(View.VISIBLE);
			}
		}else if("10".equals(msgtype)){

			viewHolder.title.setText(temp.getMsgSenderName());
			viewHolder.titlenote.setVisibility(View.VISIBLE);
			viewHolder.titlenote.setText("回复了你:");

			final String contentpicurl = temp.getMsgContentPicUrl();
			String targetIconUrl = temp.getMsgTargetIconUrl();
			String msgTargetTitle = temp.getMsgTargetTitle();
			String targetType = temp.getMsgTargetType();

			if(!TextUtils.isEmpty(targetIconUrl)){
				viewHolder.picture.setVisibility(View.VISIBLE);
				viewHolder.txttitle.setVisibility(View.GONE);
				loadImg(targetIconUrl, viewHolder.picture,
						R.drawable.bg_zhanweitu1);
			}else{
				viewHolder.picture.setVisibility(View.GONE);
				viewHolder.txttitle.setVisibility(View.VISIBLE);
				viewHolder.txttitle.setText(msgTargetTitle);
			}

			if(!TextUtils.isEmpty(contentpicurl)){
				viewHolder.contentpic.setVisibility(View.VISIBLE);
				loadImg(contentpicurl, viewHolder.contentpic,
						R.drawable.bg_zhanweitu1);
			}else{
				viewHolder.contentpic.setVisibility(View.GONE);
			}

			if("0".equals(targetType)){
				viewHolder.msg.setText(temp.getMsgContent());
				viewHolder.praiseicon.setVisibility(View.GONE);
			}else if("1".equals(targetType)){
				viewHolder.msg.setVisibility(View.GONE);
				viewHolder.praiseicon.setVisibility(View.VISIBLE);
			}
		}

		// The delete area is resized on every bind to the width given to the constructor. A width
		// of 0 collapses it.
		LinearLayout.LayoutParams llParam2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.relRightDelete.setLayoutParams(llParam2);
		// A new listener is attached on every bind, so a recycled row reports the position it was
		// last bound to. Clicks are dropped when no listener was given.
		viewHolder.relRightDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRightClick(v, position);
				}
			}

		});
		return convertView;
	}

	/**
	 * 时间格式化
	 *
	 */
	private String formatTime(String time) {
		String[] times = time.split(" ");
		String monthday = times[0].substring(5, times[0].length());
		String minsecands = times[1].substring(0, times[1].length()-3);
		StringBuffer stetime = new StringBuffer();
		stetime.append(monthday).append(" ").append(minsecands);
		return stetime.toString();
	}

	/**
	 * Holds the child views of one row, attached to it through setTag so they are looked up only
	 * once per inflated view.
	 */
	private static class ViewHolder {
		public RoundImageView sendericonicon;
		public TextView title;
		public TextView titlenote;
		public TextView msg;
		public ImageView praiseicon;
		public TextView time;
		public ViewGroup delete;
		public SquareImageView picture;
        public RelativeLayout relRightDelete;
        public TextView txttitle;
        public SquareImageView contentpic;

		public TextView unreaddot;
    }

	/**
	 * The position passed is the adapter position captured when the row was last bound.
	 */
	public interface OnItemDeleteClickListener {
		public void onRightClick(View v, int position);
	}

	/**
	 * 加载网络图片
	 *
	 * @param imgUrl 地址
	 * @param mImageLoaderView ImageLoaderView
	 */
	private void loadImg(String imgUrl, ImageView mImageLoaderView, int drawableId) {
		DisplayImageOptions imageOptionsFade;
		imageOptionsFade = new DisplayImageOptions.Builder()
				.considerExifParams(true).cacheInMemory(true)
				.cacheOnDisk(true).showImageOnLoading(drawableId).build();
		ImageLoader.getInstance().displayImage(imgUrl, mImageLoaderView,
				imageOptionsFade);
	}


	private void sendGetPicRequest(String picid){
		RequestParams requestParams = new RequestParams();
		requestParams.add("picId", picid);
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "picture/getPicDetail.do?", requestParams, new PraisecommMsgAdapter.GetPicDetailsDataHandler());
	}

	private void readMsgRequest(String msgid, String type){
		StringBuffer idstr = new StringBuffer();
		idstr.append(msgid).append("#").append(type);
		RequestParams params = new RequestParams();
		params.add("msgIds", idstr.toString());
		LogBabyShow.d(TAG + "===readmsgid==" + msgid);
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "msg/readMsg.do?", params, new PraisecommMsgAdapter.ReadMsgDataHandler());
	}

	/**
	 * 阅读消息
	 *
	 */
	private final class ReadMsgDataHandler extends CustomHttpResponseHandler<ReadMessage> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, ReadMessage response) {
			LogBabyShow.d(TAG
					+ "onSuccess getAccount= ");
			if (statusCode == 200 && response != null) {
				String errorMsg = response.getMsg();
				String ret = response.getRet();
				if ("0".equals(ret)) {
					LogBabyShow.d(TAG
							+ "onSuccess readMsgRequest=成功 ");

				} else {
					LogBabyShow.d(TAG
							+ "onSuccess readMsgRequest=错误 "+errorMsg);

				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String errorResponse) {
		}

		@Override
		public ReadMessage parseJson(String src) {
			LogBabyShow.d(TAG
					+ "parseJson ReadMessage= " + src);
			try {
				Gson gson = new Gson();

				ReadMessage rm = gson.fromJson(src,
						ReadMessage.class);
				return rm;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}



	private final class GetPicDetailsDataHandler extends
			CustomHttpResponseHandler<GetPicDetail> {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  GetPicDetail response) {
			if (statusCode == 200) {
				if (response != null) {
					String ret = response.getRet();
					String msg = response.getMsg();
					if ("0".equals(ret)) {
						picItem = response.getData();
						if ("1".equals(picItem.getPicDeleted())) {
							Toast.makeText(context, context.getResources().getString(R.string.unconnectresourse),
									Toast.LENGTH_SHORT).show();
						} else {
							if (isClickPic) {
								if (1 == picItem.getPicType()) {
									Intent intent = new Intent(context, ImageDetailActivity.class);
									intent.putExtra("picture", picItem);
									context.startActivity(intent);
								} else if (2 == picItem.getPicType()) {
									Intent intent = new Intent(context,
											BabyShowDetailActivity.class);
									intent.putExtra("index", -1);
									intent.putExtra("pic", picItem);
									context.startActivity(intent);
								}  else if (3 == picItem.getPicType()) {
									Intent intent = new Intent(context,
											YingjiActivity.class);
									intent.putExtra("index", -1);
									intent.putExtra("pic", picItem);
									context.startActivity(intent);
								}else if(4 == picItem.getPicType()){
									Intent intent = new Intent(context, ImageDetailActivity.class);
									intent.putExtra("picture", picItem);
									context.startActivity(intent);
								}
							} else {
								if (1 == picItem.getPicType()) {
									Intent it = new Intent(context, CommentActivity.class);
									it.putExtra("from", "msg");
									it.putExtra("picture", picItem);
									context.startActivity(it);
								} else if (2 == picItem.getPicType() || 3 == picItem.getPicType()) {
									Intent intent = new Intent(context,
											BabyShowCommentActivity.class);
									intent.putExtra("from", "msg");
									intent.putExtra("index", -1);
									intent.putExtra("picture", picItem);
									context.startActivity(intent);
								} else if (picItem.getPicType() == 6) {
									Intent intent = new Intent(context,
											AlbumItemActivity.class);
									intent.putExtra("index", -1);
									intent.putExtra("diary", picItem);
									intent.putExtra("comment", true);
									context.startActivity(intent);
								}
								else if(4 == picItem.getPicType()){
									Intent intent = new Intent(context, CommentActivity.class);
									intent.putExtra("picture", picItem);
									intent.putExtra("from", "msg");
									context.startActivity(intent);
								}
							}
						}
					} else if ("400002".equals(ret) || "400015".equals(ret)
							|| "200030".equals(ret) || "400016".equals(ret)) {
						Toast.makeText(context, context.getResources().getString(R.string.unconnectresourse),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, String errorResponse) {
			LogBabyShow.d(TAG + "GetPicDetails onFailure");
			((BaseActivity) context).displayToast(R.string.net_error);
		}

		@Override
		public GetPicDetail parseJson(String src) {
			LogBabyShow.d(TAG + "GetPicDetails parseJson==" + src);
			try {
				Gson gson = new Gson();

				GetPicDetail rm = gson.fromJson(src, GetPicDetail.class);
				return rm;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

	}

}
