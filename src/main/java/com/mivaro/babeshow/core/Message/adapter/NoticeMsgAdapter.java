/*
 * Binds a list of MessageItem notices to rows showing the sender's icon and name, the content, a
 * relative send time and an unread dot, plus a right-hand delete area whose width the caller
 * supplies. Tapping that area reports the row position to the OnItemDeleteClickListener given to
 * the constructor. Each bound row view is also recorded in GlobalContent.viewMap under its item.
 * ReadMsgDataHandler receives the reply to readMsgRequest, and GetPicDetailsDataHandler opens a
 * viewer or comment screen for a fetched picture according to its type and isClickPic.
 */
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
import com.mivaro.babeshow.core.album.CommentActivity;
import com.mivaro.babeshow.core.album.ImageDetailActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowCommentActivity;
import com.mivaro.babeshow.core.babyshow.activity.BabyShowDetailActivity;
import com.mivaro.babeshow.core.babyshow.activity.YingjiActivity;
import com.mivaro.babeshow.core.family.model.Member;
import com.mivaro.babeshow.core.home.model.GlobalContent;
import com.mivaro.babeshow.core.home.model.ReadMessage;
import com.mivaro.babeshow.core.mine.model.MessageItem;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.DataUtils;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

import org.apache.http.Header;

// 通知消息列表适配器，每个条目右侧带删除按钮
public class NoticeMsgAdapter extends BaseAdapter {
	private Member member;
	/**
	 * Width in pixels applied to every row's delete area, set once by the constructor.
	 */
	private int mRightWidth = 0;

	private String TAG = "SwipListViewMsgAdapter";

	/**
	 * Chooses what GetPicDetailsDataHandler opens for a fetched picture: the viewer screen when
	 * true, the comment screen when false, as initialised.
	 */
	private boolean isClickPic = false;
	private List<MessageItem> list;
	private Context context;
	private OnItemDeleteClickListener listener;

	/**
	 * The list is kept by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public NoticeMsgAdapter(List<MessageItem> list, Context context, int rightWidth,
			OnItemDeleteClickListener listener) {
		this.list = list;
		this.context = context;
		this.mRightWidth = rightWidth;
		this.listener = listener;
	}

	/**
	 * Scrolls the given row view back to offset 0,0, returning any horizontally shifted content to
	 * its resting place.
	 */
	public void initView(View convertView) {
		convertView.scrollTo(0, 0);
	}

	/**
	 * Replaces the backing list without notifying, so the caller must call notifyDataSetChanged
	 * for the rows to change.
	 */
	public void setList(List<MessageItem> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// 优化listsview性能
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_noticemsg_list, null);
			viewHolder.sendericonicon = (RoundImageView) convertView.findViewById(R.id.iv_sendericon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_msgtitle);
			viewHolder.msg = (TextView) convertView.findViewById(R.id.tv_msg);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_msgtime);
			viewHolder.delete = (ViewGroup) convertView.findViewById(R.id.holder);
			viewHolder.unreaddot = (TextView) convertView.findViewById(R.id.unread_dot);
			viewHolder.relRightDelete = (RelativeLayout) convertView.findViewById(R.id.rel_right_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置内容
		MessageItem m = list.get(position);
		viewHolder.title.setText(m.getMsgSenderName());
		final String msgtype = m.getMsgTypeId();
		// 判断信息的状态，已读和未读
		if (m.getMsgState().equals("0")) {
			// Only the state "0" shows the dot and every other value hides it; a null state would
			// throw because equals is called on it.
			viewHolder.unreaddot.setVisibility(View.VISIBLE);
		} else {
			viewHolder.unreaddot.setVisibility(View.GONE);
		}
		// Cancels any image load still pending for this recycled icon view, so a slow load started
		// for an earlier item cannot overwrite the icon set below.
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.sendericonicon);
		// Type "4" messages always show the app icon; others load the sender's icon URL or fall
		// back to the default avatar when the URL is empty.
		if ("4".equals(msgtype)) {
			viewHolder.sendericonicon.setImageResource(R.drawable.icon);
		} else {
			if (!TextUtils.isEmpty(m.getMsgSenderIconUrl())) {
				loadImg(m.getMsgSenderIconUrl(), viewHolder.sendericonicon);
			} else {
				viewHolder.sendericonicon.setImageResource(R.drawable.image_touxiang_default);
			}
		}
		// 设置文本信息
		viewHolder.msg.setText(m.getMsgContent());
		viewHolder.time.setText(DataUtils.getDateAgo(m.getMsgSendDatetime()));
		// 记录条目对应的view
		GlobalContent.viewMap.put(list.get(position), convertView);
		if ("1".equals(msgtype) || "3".equals(msgtype) || !"7".equals(msgtype)) {

		}
		// Each bind resets the delete area to mRightWidth wide and full row height, so recycled
		// rows always get the same geometry.
		LinearLayout.LayoutParams llParam2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.relRightDelete.setLayoutParams(llParam2);
		// position is captured for this bind, so the tap reports the row currently shown; with no
		// listener the tap does nothing.
		viewHolder.relRightDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRightClick(v, position);
			}
		});
		return convertView;
	}

	/**
	 * For input shaped yyyy-MM-dd HH:mm:ss, the date from index 5 keeps MM-dd and the time without
	 * its last three characters keeps HH:mm, giving MM-dd HH:mm; input with no space makes
	 * times[1] throw ArrayIndexOutOfBoundsException.
	 */
	private String formatTime(String timeF) {
		String[] times = timeF.split(" ");
		String monthday = times[0].substring(5, times[0].length());
		String minsecands = times[1].substring(0, times[1].length() - 3);
		StringBuffer builder = new StringBuffer();
		builder.append(monthday);
		builder.append(" ");
		builder.append(minsecands);
		return builder.toString();

	}

	private static class ViewHolder {
		public RoundImageView sendericonicon;
		public TextView title;
		public TextView msg;
		public TextView time;
		public ViewGroup delete;
		public TextView unreaddot;
		public RelativeLayout relRightDelete;

	}

	/**
	 * New options are built on each call; the default avatar shows while the icon loads, and the
	 * result is cached in memory and on disk.
	 */
	private void loadImg(String iconurl, ImageView roundimg) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true).cacheInMemory(true)
				.cacheOnDisk(true).showImageOnLoading(R.drawable.image_touxiang_default).build();
		ImageLoader.getInstance().displayImage(iconurl, roundimg, options);
	}

	/**
	 * Marks one message read by posting msgIds as id#type, so id 12 of type 3 becomes 12#3;
	 * ReadMsgDataHandler receives the reply.
	 */
	private void readMsgRequest(String msgid, String msgtype) {

		StringBuffer builderId = new StringBuffer();
		builderId.append(msgid);
		builderId.append("#");
		builderId.append(msgtype);
		RequestParams params = new RequestParams();
		params.add("msgIds", builderId.toString());
		LogBabyShow.d(TAG + "===readmsgid==" + msgid);
		NetClient.post(MainApplication.getInstance().getConfig().host + "msg/readMsg.do?", params,
				new ReadMsgDataHandler());
	}

	// 将消息标记为已读
	private final class ReadMsgDataHandler extends CustomHttpResponseHandler<ReadMessage> {

		/**
		 * A parsed reply is only read for ret and msg; the rows are not changed here.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, ReadMessage response) {
			LogBabyShow.d(TAG + "onSuccess ReadMsgDataHandler= ");

			if (statusCode == 200) {
				if (response == null) {
					return;
				}
				response.getMsg();
				String ret = response.getRet();
				if ("0".equals(ret)) {
				}

			}
		}

		/**
		 * Network failures show net_error through BaseActivity, so context must be a BaseActivity
		 * or the cast throws ClassCastException.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			((BaseActivity) context).displayToast(R.string.net_error);
		}

		/**
		 * Logs the raw body; a Gson exception is printed and null returned, which onSuccess treats
		 * as nothing to do.
		 */
		@Override
		public ReadMessage parseJson(String src) {
			LogBabyShow.d(TAG + "parseJson ReadMsgDataHandler= " + src);

			ReadMessage s = null;
			try {
				Gson g = new Gson();
				s = g.fromJson(src, ReadMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
	}

	/**
	 * 设置删除点击事件接口
	 */
	public interface OnItemDeleteClickListener {
		/**
		 * Called with the tapped delete area's view and the row position it was bound to.
		 */
		public void onRightClick(View v, int position);
	}

	/********************************************************************************************************************************************************************************************************************************************************************************************************************/
	// 获取图片详情
	private final class GetPicDetailsDataHandler extends CustomHttpResponseHandler<GetPicDetail> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, GetPicDetail response) {
			if (statusCode == 200) {
				if (response == null) {
					return;
				}

				String ret = response.getRet();
				String msg = response.getMsg();
				if ("0".equals(ret)) {
					Picture pic = response.getData();
					// A picture whose picDeleted is "1" stops here with the unconnectresourse
					// toast, and no screen opens.
					if ("1".equals(pic.getPicDeleted())) {
						Toast.makeText(context, context.getResources().getString(R.string.unconnectresourse),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// With isClickPic set, the picture opens for viewing: types 1 and 4 go to
					// ImageDetailActivity under the key picture, types 2 and 3 pass it under pic
					// with index -1, and any other type opens nothing.
					if (isClickPic) {
						if (1 == pic.getPicType()) {
							Intent intent = new Intent(context, ImageDetailActivity.class);

							intent.putExtra("picture", pic);

							context.startActivity(intent);
						} else if (2 == pic.getPicType()) {
							Intent intent = new Intent(context, BabyShowDetailActivity.class);
							intent.putExtra("index", -1);
							intent.putExtra("pic", pic);
							context.startActivity(intent);
						} else if (3 == pic.getPicType()) {
							Intent intent = new Intent(context, YingjiActivity.class);
							intent.putExtra("index", -1);
							intent.putExtra("pic", pic);
							context.startActivity(intent);
						} else if (4 == pic.getPicType()) {
							Intent intent = new Intent(context, ImageDetailActivity.class);

							intent.putExtra("picture", pic);

							context.startActivity(intent);
						}
					} else {
						// Otherwise the comment screen opens with from set to msg: types 1 and 4
						// use CommentActivity, and types 2 and 3 share BabyShowCommentActivity
						// with index -1.
						if (1 == pic.getPicType()) {
							Intent it = new Intent(context, CommentActivity.class);
							it.putExtra("from", "msg");
							it.putExtra("picture", pic);
							context.startActivity(it);
						} else if (2 == pic.getPicType() || 3 == pic.getPicType()) {
							Intent intent = new Intent(context, BabyShowCommentActivity.class);
							intent.putExtra("from", "msg");
							intent.putExtra("index", -1);
							intent.putExtra("picture", pic);
							context.startActivity(intent);
						} else if (4 == pic.getPicType()) {
							Intent intent = new Intent(context, CommentActivity.class);
							intent.putExtra("from", "msg");
							intent.putExtra("picture", pic);
							context.startActivity(intent);
						}
					}
				} else if ("400002".equals(ret) || "400015".equals(ret) || "200030".equals(ret)
						|| "400016".equals(ret)) {
					// The listed error codes show the shared unconnectresourse string, and any
					// other non-zero ret shows the server's msg as a toast.
					Toast.makeText(context, context.getResources().getString(R.string.unconnectresourse),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

				}

			}
		}

		/**
		 * Logs the failure and shows net_error, which again requires context to be a BaseActivity.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			LogBabyShow.d(TAG + "GetPicDetails onFailure");
			((BaseActivity) context).displayToast(R.string.net_error);
		}

		@Override
		public GetPicDetail parseJson(String src) {
			LogBabyShow.d(TAG + "GetPicDetails parseJson==" + src);
			GetPicDetail s = null;
			try {
				Gson g = new Gson();
				s = g.fromJson(src, GetPicDetail.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
	}

	/*************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/

}
