/*
 * Binds a list of MessageItem rows into swipe-to-delete list rows and handles the network replies
 * that follow from them. getView fills each row with the sender name, icon, content, shortened
 * time and an optional picture, chosen by the message type string. It gives the right-hand delete
 * area the width passed to the constructor and forwards taps on it to the listener with the row
 * position. Rows of type "3" post a read-mark request through readMsgRequest each time they are
 * bound. GetPicDetailsDataHandler turns a picture-detail reply into a toast or into a detail or
 * comment screen, chosen by isClickPic and the picture type.
 */
package com.mivaro.babeshow.core.home.adapter;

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
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.Message.model.GetPicDetail;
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
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class SwipListViewMsgAdapter extends BaseAdapter {
	private Member member;
	private Context context;
	/**
	 * Width in pixels applied to the delete area on every bind, so all rows expose the same amount
	 * when swiped.
	 */
	private int mRightWidth = 0;
	private  String TAG = SwipListViewMsgAdapter.class.getSimpleName();
	/**
	 * Chooses the branch in GetPicDetailsDataHandler: true opens a picture detail screen, false
	 * opens a comment screen; it starts false and nothing in this class sets it.
	 */
	private boolean isClickPic = false;
	/**
	 * May be null, in which case taps on the delete area do nothing.
	 */
	private OnItemDeleteClickListener listener;
	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		public RoundImageView sendericonicon;
		public TextView title;
		public TextView time;
		public TextView msg;
		public ViewGroup delete;
		public SquareImageView picture;
		public RelativeLayout relRightDelete;
	}

	private List<MessageItem> list;

	public interface OnItemDeleteClickListener {
		void onRightClick(View v, int position);
	}

	/**
	 * @param list
	 * @param context
	 * @param mRightWidth
	 */
	public SwipListViewMsgAdapter(List<MessageItem> list, Context context, int mRightWidth, OnItemDeleteClickListener listener) {
		this.list = list;
		this.context = context;
		this.mRightWidth = mRightWidth;
		this.listener = listener; 
	}

	/**
	 * Resets the view's scroll offset to the origin, for example to return a swiped row to its
	 * unshifted position.
	 */
	public void initView(View view) {
		// 初始化视图
		view.scrollTo(0, 0);
	}
	
	/**
	 * Only swaps the reference; getCount and getView read the new list from their next call.
	 */
	public void setList(List<MessageItem> list){
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, or this throws a NullPointerException.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across list changes.
		return position;
	}

	/**
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row exists, so a new row is inflated and its views
		// are cached; otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_mymessage_list, null);
			holder.sendericonicon = (RoundImageView) convertView.findViewById(R.id.iv_sendericon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_msgtitle);
			holder.msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.time = (TextView) convertView.findViewById(R.id.tv_msgtime);
			holder.delete = (ViewGroup) convertView.findViewById(R.id.holder);
			holder.picture = (SquareImageView) convertView.findViewById(R.id.iv_msgpic);
			holder.relRightDelete    = (RelativeLayout) convertView.findViewById(R.id.rel_right_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageItem item = list.get(position);

		holder.title.setText(item.getMsgSenderName());
		String msgtype = item.getMsgTypeId();
		// Type "4" rows always show the app icon and no picture; other types load the sender icon
		// from its URL, or fall back to the default avatar when the URL is empty.
		if("4".equals(msgtype)){
			holder.picture.setVisibility(View.INVISIBLE);
			holder.picture.setClickable(false);
			holder.sendericonicon.setImageResource(R.drawable.icon);
		}else if(!TextUtils.isEmpty(item.getMsgSenderIconUrl())){
			loadImg(item.getMsgSenderIconUrl(),holder.sendericonicon);
		}else{
			holder.sendericonicon.setImageResource(R.drawable.image_touxiang_default);
		}
		
		holder.msg.setText(item.getMsgContent());
		holder.time.setText(formatTime(item.getMsgSendDatetime()));
		// Records which row view currently shows this item; since rows are recycled, one view can
		// be stored under several items.
		GlobalContent.viewMap.put(list.get(position), convertView);
		//照片类
		if("2".equals(msgtype)){
			holder.picture.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(item.getMsgPicUrl())){
				loadImg(item.getMsgPicUrl(),holder.picture);
			}else{
				holder.picture.setBackgroundResource(R.drawable.img_default);
			}
		}else if("1".equals(msgtype)){//评论类
			holder.picture.setVisibility(View.INVISIBLE);
			holder.picture.setClickable(false);
		}else if("3".equals(msgtype)){//加入家庭类,去掉查看照片
			holder.picture.setVisibility(View.INVISIBLE);
			holder.picture.setClickable(false);
			//加入家庭不可点击
			holder.msg.setClickable(false);
			//标记消息已读
			LogBabyShow.d("加入家庭readmsg==msgid="+item.getMsgId());
			// The id sent is the message id and type joined by "#", e.g. id 57 of type 3 gives
			// "57#3"; it is sent on every bind, so scrolling a row back into view sends it again.
			readMsgRequest(item.getMsgId()+"#"+item.getMsgTypeId());
		}else if("6".equals(msgtype)){
			holder.picture.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(item.getMsgPicUrl())){
				loadImg(item.getMsgPicUrl(),holder.picture);
			}else{
				holder.picture.setBackgroundResource(R.drawable.img_default);
			}
		}
		// 重置右侧删除区宽度
		LinearLayout.LayoutParams llParam2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.relRightDelete.setLayoutParams(llParam2);

		// A fresh listener per bind captures this call's final position, so a recycled row reports
		// its current index and not an old one.
		holder.relRightDelete.setOnClickListener( new View.OnClickListener() {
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
	 * Expects a date and a time separated by a space; it drops the first five characters of the
	 * date and the last three of the time, so "YYYY-MM-DD hh:mm:ss" becomes "MM-DD hh:mm". Input
	 * with no space throws ArrayIndexOutOfBoundsException, and null input throws a
	 * NullPointerException.
	 */
	private String formatTime(String time){
		String[] times = time.split(" ");
		String monthday = times[0].substring(5, times[0].length());
		String minsecands =times[1].substring(0, times[1].length()-3);
		StringBuffer stetime = new StringBuffer();
		stetime.append(monthday);
		stetime.append(" ");
		stetime.append(minsecands);
		return stetime.toString();
		
		
	}
	/**
	 * Images are cached in memory and on disk, and the default avatar shows while loading, even
	 * for message pictures.
	 */
	private void loadImg(String iconUrl,final ImageView mRoundImg) {
		DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.image_touxiang_default).build();
		ImageLoader.getInstance().displayImage(iconUrl, mRoundImg, imageOptionsFade);
	}
	
	private  class GetPicDetailsDataHandler extends CustomHttpResponseHandler<GetPicDetail> {
		@Override
		public void onSuccess(int httpCode, Header[] headers,
				GetPicDetail response) {
			// A non-200 code or an unparsable body is ignored without any message.
			if (httpCode == 200 && response != null) {
				String ret = response.getRet();
				String msg = response.getMsg();
				if ("0".equals(ret)) {
					Picture pic = response.getData();
					// A picture flagged as deleted ("1") gets the same resource-unavailable toast
					// as the error codes below.
					if ("1".equals(pic.getPicDeleted())) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.unconnectresourse),
								Toast.LENGTH_SHORT).show();
					} else {
						if (isClickPic) {
							// Types 1 and 4 open ImageDetailActivity with a "picture" extra; types
							// 2 and 3 open their own screens with a "pic" extra and index -1.
							if (1 == pic.getPicType()) {
								Intent intent = new Intent(context,
										ImageDetailActivity.class);
								intent.putExtra("picture", pic);
								context.startActivity(intent);
							} else if (2 == pic.getPicType()) {
								Intent intent = new Intent(context,
										BabyShowDetailActivity.class);
								intent.putExtra("index", -1);
								intent.putExtra("pic", pic);
								context.startActivity(intent);
							} else if (3 == pic.getPicType()) {
								Intent intent = new Intent(context,
										YingjiActivity.class);
								intent.putExtra("index", -1);
								intent.putExtra("pic", pic);
								context.startActivity(intent);
							} else if (4 == pic.getPicType()) {
								Intent intent = new Intent(context,
										ImageDetailActivity.class);
								intent.putExtra("picture", pic);
								context.startActivity(intent);
							}

						} else {
							// 跳转到评论界面
							if (1 == pic.getPicType()) {
								Intent it = new Intent(context,
										CommentActivity.class);
								it.putExtra("from", "msg");
								it.putExtra("picture", pic);
								context.startActivity(it);
							} else if (2 == pic.getPicType() || 3 == pic.getPicType()) {
								Intent intent = new Intent(context,
										BabyShowCommentActivity.class);
								intent.putExtra("from", "msg");
								intent.putExtra("index", -1);
								intent.putExtra("picture", pic);
								context.startActivity(intent);
							} else if (4 == pic.getPicType()) {
								Intent intent = new Intent(context,
										CommentActivity.class);
								intent.putExtra("from", "msg");
								intent.putExtra("picture", pic);
								context.startActivity(intent);
							}
						}
					}
				} else if ("400002".equals(ret)
						|| "400015".equals(ret)
						|| "200030".equals(ret)
						|| "400016".equals(ret)) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.unconnectresourse),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(int httpCode, Header[] headers,
				Throwable throwable, String response) {
			// The context must be a BaseActivity here, or the cast throws a ClassCastException.
			LogBabyShow.d(TAG + "GetPicDetails onFailure");
			((BaseActivity) context).displayToast(R.string.net_error);
		}

		@Override
		public GetPicDetail parseJson(String response) {
			// Returns null when Gson fails, and onSuccess then treats the reply as nothing to act
			// on.
			GetPicDetail detail = null;
			LogBabyShow.d(TAG + "GetPicDetails parseJson==" + response);
			try {
				Gson gson = new Gson();
				detail = gson.fromJson(response, GetPicDetail.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return detail;
		}

	}
	
	private  class ReadMsgDataHandler extends CustomHttpResponseHandler<ReadMessage> {
		@Override
		public void onSuccess(int httpCode, Header[] headers, ReadMessage response) {
			LogBabyShow.d(TAG+"onSuccess ReadMsgDataHandler= ");
			// A successful read mark needs no UI change, so the reply is only logged.
			if (httpCode == 200 && response != null) {
				String msg = response.getMsg();
				String ret = response.getRet();
				if ("0".equals(ret)) {
					
				} 
			}
		}
		/**
		 * As above, the context must be a BaseActivity for the network-error toast to be shown.
		 */
		@Override
		public void onFailure(int httpCode, Header[] headers, Throwable throwable, String response) {
			((BaseActivity) context).displayToast(R.string.net_error);
		}
		
		@Override
		public ReadMessage parseJson(String response) {
			LogBabyShow.d(TAG+"parseJson ReadMsgDataHandler= "+response);
			ReadMessage detail = null;
			try {
				Gson gson = new Gson();
				detail = gson.fromJson(response, ReadMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return detail;
		}
		
	}
	private void readMsgRequest(String msgId) {
		RequestParams params = new RequestParams();
		params.add("msgIds",msgId);
		LogBabyShow.d(TAG + "===readmsgid=="+msgId);
		// The endpoint is the configured host with "msg/readMsg.do?" appended; msgIds travels as a
		// form parameter in the POST body.
		NetClient.post(MainApplication.getInstance().getConfig().host + "msg/readMsg.do?", params,new ReadMsgDataHandler());
	}
}
