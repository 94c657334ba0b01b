/*
 * Shows the comments on one picture and lets the user post, reply to and delete comments through
 * the server's comment endpoints. onCreate reads the picture from the launching intent and, only
 * if one is present, builds the views and the delete popup and then loads the list. DataHandler
 * fills comList, builds a fresh header view and adapter, and broadcasts the new count.
 * selectedComment decides whether a submit is a reply, and comList is the adapter's only data.
 * Because every load inflates and adds a new header, each refresh first clears comList and removes
 * the old header.
 */
package com.mivaro.babeshow.core.album;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.ErrorCode;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.model.Comment;
import com.mivaro.babeshow.core.album.model.CommentBean;
import com.mivaro.babeshow.core.album.model.CommentWrap;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.core.family.activity.MemberDetailActivity;
import com.mivaro.babeshow.core.home.ui.SquareImageView;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.DataUtils;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

/**
 * @all 写评论界面
 * */
public class CommentActivity extends BaseActivity {

	private EditText commentText;
	private View backBtn;
	private View submit;
	private ListView commentList;
	private LinearLayout bottomLayout;
	private CommentAdapter commentAdapter;
	/**
	 * Backing list for CommentAdapter; positions here match the adapter ids that ListViewItemClick
	 * uses to find the tapped comment.
	 */
	private List<Comment> comList = new ArrayList<Comment>();
	/**
	 * Set in initView and used as the Context for toasts, inflation and broadcasts in the network
	 * callbacks.
	 */
	private CommentActivity context;
	/**
	 * Loading dialog fetched anew on each list request; SubmitClick shows it and the add-comment
	 * callbacks dismiss it.
	 */
	private Dialog dialog;
	private View headView;
	/**
	 * Avatar options: cached in memory and on disk, with the default avatar drawable shown while
	 * loading.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().cacheInMemory(true)
			.considerExifParams(true).cacheOnDisk(true).showImageOnLoading(R.drawable.image_touxiang_default).build();
	/**
	 * Header thumbnail options; same caching as avatars but a different placeholder.
	 */
	public DisplayImageOptions imageOptionsFadeSmallImage = new DisplayImageOptions.Builder().cacheInMemory(true)
			.considerExifParams(true).cacheOnDisk(true).showImageOnLoading(R.drawable.bg_zhanweitu1).build();
	private Picture picture;
	private String from;
	private SquareImageView imageView;
	private ImageView videotag;
	/**
	 * Non-null means the next submit is a reply; its commentPerson is sent as replyToPerson.
	 */
	private Comment selectedComment = null; // 评论时对某一条评论的选中
	/**
	 * Passed back in the update broadcast and to ImageDetailActivity; defaults to 0 when the
	 * intent has no "index" extra.
	 */
	private int index = 0; // 跳转评论页面的当前列表下的第index个数据
	private LayoutInflater mInflater;
	private View mEmptyView;

	private PopupWindow morePopWin;
	private View moreView;
	private View mengcengView;
	private TextView moreDelete;
	private TextView moreCancle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_comment);
		initService();
		// Without a picture nothing else is set up, so the screen stays empty and no request is
		// sent; later steps would call picture.getPicId() and fail.
		if (getData()) {
			initView();
			initMorePopwin();
			sendCommentListRequest();
		}
	}

	private void initService() {

		// Must run before initView, which inflates the empty view with this inflater, and before
		// any adapter getView call.
		mInflater = LayoutInflater.from(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page-start and page-end statistics calls use the same label so the two events pair up.
		StatService.onPageStart(this, "照片评论页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "照片评论页");
	}

	/**
	 * 获取父activity传过来的picture的数据
	 */
	private boolean getData() {
		from = getIntent().getStringExtra("from");
		picture = (Picture) getIntent().getSerializableExtra("picture");
		index = getIntent().getIntExtra("index", 0);
		// The "from" and "index" extras are optional; only a missing picture aborts setup.
		return picture != null;
	}

	/**
	 * @all 发送获取评论列表的请求
	 */
	private void sendCommentListRequest() {
		// Called again after every successful add or delete, so the dialog field is replaced each
		// time.
		dialog = getLoadingDialog(this);
		RequestParams params = new RequestParams();
		params.put("picId", picture.getPicId());
		// Always asks for page 1 with the largest int page size, so the whole comment list arrives
		// in one response and no paging is done.
		params.put("pageNo", 1);
		params.put("pageCnt", Integer.MAX_VALUE);
		NetClient.get(MainApplication.getInstance().getConfig().host + "comment/getCommentList.do", params,
				new DataHandler());
	}

	private void initView() {
		context = this;
		commentText = (EditText) findViewById(R.id.comment_text);
		commentList = (ListView) findViewById(R.id.comment_list);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom);
		// ListView passes the adapter's item id to the listener, and header rows get id -1, which
		// ListViewItemClick ignores.
		commentList.setOnItemClickListener(new ListViewItemClick());
		backBtn = findViewById(R.id.back_btn);
		submit = findViewById(R.id.submit);
		submit.setOnClickListener(new SubmitClick());
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// Inflated here but not attached to the list in this code.
		mEmptyView = mInflater.inflate(R.layout.view_list_no_content, null);
		commentText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String input = s.toString().trim(); // 输入的文字内容
				int inputLength = input.length();
				// Only a warning while typing; the length is measured after trimming and the real
				// check is repeated in SubmitClick.
				if (inputLength >= 140) {
					displayToast("最多支持140个字哦~");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	/**
	 * 初始化 更多按钮的popwindow
	 * */
	private void initMorePopwin() {
		moreView = LayoutInflater.from(this).inflate(R.layout.pop_album_moreview, null);
		// The final true makes the popup focusable from creation; ListViewItemClick changes this
		// flag when it toggles the popup.
		morePopWin = new PopupWindow(moreView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that the outside-touch setting below can close the popup
		// when the user taps outside it.
		morePopWin.setBackgroundDrawable(new BitmapDrawable());
		morePopWin.setOutsideTouchable(true);
		morePopWin.setFocusable(true);
		morePopWin.setAnimationStyle(R.style.popwin_anim_style);
		morePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// The mengceng view is part of the popup layout, so a tap on it closes the popup.
		mengcengView = moreView.findViewById(R.id.mengceng_view);
		mengcengView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (morePopWin.isShowing()) {
					morePopWin.dismiss();// 关闭
				}
			}
		});
		// The shared popup layout also has collect and download rows; only delete and cancel stay
		// visible here.
		moreView.findViewById(R.id.collect).setVisibility(View.GONE);
		moreView.findViewById(R.id.download_img).setVisibility(View.GONE);
		moreDelete = (TextView) moreView.findViewById(R.id.deleteImage);
		moreCancle = (TextView) moreView.findViewById(R.id.txt_cancle);
	}

	/**
	 * @param curComment
	 *            显示底部弹出的popupwindow，有删除和取消按钮
	 */
	private void showPopWindow(Comment curComment) {

		// A new listener is bound on each show so delete acts on the comment just tapped, not on
		// an earlier one.
		MoreWinClick moreWinClick = new MoreWinClick(curComment);
		moreDelete.setOnClickListener(moreWinClick);
		moreCancle.setOnClickListener(moreWinClick);
		morePopWin.showAtLocation(moreView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 提交评论到服务器
	 */
	private void submitComment(String content, Comment toComment) {
		RequestParams params = new RequestParams();
		params.put("picId", picture.getPicId());
		params.put("commentContent", content);
		// Family id is taken from the logged-in user's current family, not from the picture.
		params.put("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		// Only replies send replyToPerson; a plain comment omits the parameter.
		if (toComment != null) {
			params.put("replyToPerson", toComment.getCommentPerson());
		}
		NetClient.get(MainApplication.getInstance().getConfig().host + "comment/addComment.do", params,
				new CustomHttpResponseHandler<SimpleWrapper>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, SimpleWrapper response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Re-enabled in both callbacks because SubmitClick disables the button to
						// stop duplicate submits while this request is running.
						submit.setEnabled(true);
						if (statusCode == 200 && response != null) {

							if ("0".equals(response.getRet())) {

								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								// Hides the keyboard only when the input method manager reports it
								// is active.
								boolean isOpen = imm.isActive();
								if (isOpen) {
									imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
								}
								commentText.setText("");

								// Old rows and the old header are removed before reloading, since
								// DataHandler appends to comList and adds a new header each time;
								// without this the list would show duplicates and stacked headers.
								comList.clear();
								commentList.removeHeaderView(headView);
								// Posting ends reply mode: the target is cleared and the plain
								// hint is restored.
								selectedComment = null;
								commentText.setHint(R.string.comment_hint);
								sendCommentListRequest();
								Toast.makeText(context, R.string.comment_commit_success, Toast.LENGTH_SHORT).show();
							} else {

								// A non-"0" ret is mapped to a message through ErrorCode.
								Toast.makeText(context, ErrorCode.findStringByCode(response.getRet()),
										Toast.LENGTH_SHORT).show();
							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
						Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						submit.setEnabled(true);
					}

					@Override
					public SimpleWrapper parseJson(String src) {
						// Returns null when Gson throws, which onSuccess treats as no response.
						SimpleWrapper wrapper = null;
						try {
							Gson gson = new Gson();
							wrapper = gson.fromJson(src, SimpleWrapper.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return wrapper;
					}
				});
	}

	/**
	 * @param content
	 * @return 检查输入的文字内容，目前总是通过
	 */
	private boolean checkContent(String content) {
		// Not called by SubmitClick; the length rules are checked there instead.
		return true;
	}

	/**
	 * @param deleteComment
	 *            显示删除此条评论的对话框
	 */
	private void showDeleteCommentWin(final Comment deleteComment) {
		// Button 1 deletes and button 2 only closes the dialog; both dismiss it first.
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withButton1Text("删除").withButton2Text("取消").withMessage("确认删除此条评论吗?")
				.withEffect(Effectstype.RotateBottom).withDuration(200).setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						requestDeleteCommit(deleteComment);
					}
				})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * 提交请求到服务器删除该条评论
	 */
	private void requestDeleteCommit(Comment deleteComment) {
		RequestParams params = new RequestParams();
		// The server gets both the comment id and the picture id.
		params.put("commentId", deleteComment.getCommentId());
		params.put("picId", picture.getPicId());
		NetClient.get(MainApplication.getInstance().getConfig().host + "comment/delComment.do", params,
				new CustomHttpResponseHandler<SimpleWrapper>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, SimpleWrapper response) {
						if (statusCode == 200 && response != null) {
							// The server's msg is shown whether or not the delete worked; the list
							// reloads only when ret is "0".
							Toast.makeText(context, response.getMsg(), Toast.LENGTH_SHORT).show();
							if ("0".equals(response.getRet())) {
								// Same clear, header-removal and reload order as after a
								// successful post, for the same reason.
								comList.clear();
								commentList.removeHeaderView(headView);
								sendCommentListRequest();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
						Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public SimpleWrapper parseJson(String src) {
						SimpleWrapper wrapper = null;
						try {
							Gson gson = new Gson();
							wrapper = gson.fromJson(src, SimpleWrapper.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return wrapper;
					}
				});
	}

	protected void startIntent(String familyId, String memberId) {
		Intent intent = new Intent(CommentActivity.this, MemberDetailActivity.class);
		// isCreater is set only when the tapped member is the logged-in user; an empty memberId
		// skips the check but is still passed on.
		if (!TextUtils.isEmpty(memberId)) {
			if (memberId.equals(MainApplication.getInstance().getUser_2().getId())) {
				intent.putExtra("isCreater", true);
			}
		}

		intent.putExtra("familyId", familyId);
		intent.putExtra("memberId", memberId);
		// The two ids are also written to preferences, each in a separate edit, with commit so the
		// write finishes before the new screen opens.
		MainApplication.getInstance().getPrefs().edit().putString("familyId", familyId).commit();
		MainApplication.getInstance().getPrefs().edit().putString("memberId", memberId).commit();
		UITool.openWindow(CommentActivity.this, intent, R.anim.activity_zoom_out, R.anim.activity_zoom_in);

	}

	private final class DataHandler extends CustomHttpResponseHandler<CommentWrap> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, CommentWrap response) {
			if (statusCode == 200 && response != null) {
				if ("0".equals(response.getRet())) {
					CommentBean data = response.getData();
					// A new header holds the count text, the thumbnail and the video marker; it is
					// added before setAdapter and replaced on every load.
					headView = LayoutInflater.from(context).inflate(R.layout.view_comment_list_head, null);
					TextView hotText = (TextView) headView.findViewById(R.id.hot_text);
					// The count comes from this response's list, e.g. 3 comments fill the
					// hot_show_text format with 3.
					hotText.setText(getString(R.string.hot_show_text, data.getList().size()));
					imageView = (SquareImageView) headView.findViewById(R.id.comment_img);
					imageView.setOnClickListener(new CommentImageOnClick());
					ImageLoader.getInstance().displayImage(picture.getThubmnailUrl(), imageView,
							imageOptionsFadeSmallImage);
					videotag = (ImageView) headView.findViewById(R.id.img_video);
					// The img_video marker is visible only when the picture type is 4.
					if (picture.getPicType() == 4) {
						videotag.setVisibility(View.VISIBLE);
					} else {
						videotag.setVisibility(View.GONE);
					}
					commentList.addHeaderView(headView);
					// comList was emptied before this request, so after addAll it holds exactly
					// this response's comments.
					comList.addAll(data.getList());
					// A new adapter is set on each load so the list picks up the new header and
					// data.
					commentAdapter = new CommentAdapter();
					commentList.setAdapter(commentAdapter);

					// 发送“更新图片相关数据”的广播，用于在图片列表界面显示 评论数
					Intent updateIntent = new Intent();
					updateIntent.setAction("broadcast_update_image");
					updateIntent.putExtra("type", "comment");
					updateIntent.putExtra("index", index);
					// comment_num equals the number of comments just loaded, e.g. 5 after loading
					// five; together with index it lets the receiver update that picture's count.
					updateIntent.putExtra("comment_num", comList.size());
					context.sendBroadcast(updateIntent);
				} else {
					Toast.makeText(context, ErrorCode.findStringByCode(response.getRet()), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		}

		@Override
		public CommentWrap parseJson(String src) {
			CommentWrap wrap = null;
			try {
				Gson gson = new Gson();
				wrap = gson.fromJson(src, CommentWrap.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return wrap;
		}

	}

	/**
	 * @all 评论列表的Adapter
	 * */
	private final class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts comments only; the header row is handled by ListView itself.
			return comList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position in comList, which is what lets the click listener map a
			// row back to its comment.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so every field below is reset each call to
			// avoid showing an earlier comment's data.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_comment_list_item, null);
				holder = new ViewHolder();
				holder.headImage = (RoundImageView) convertView.findViewById(R.id.head_img);
				holder.contentText = (TextView) convertView.findViewById(R.id.content);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.replyName = (TextView) convertView.findViewById(R.id.reply_name);
				holder.replyText = (TextView) convertView.findViewById(R.id.reply_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Comment itemData = comList.get(position);
			// Each view's tag is keyed by its own id so memberClick can fetch the comment with
			// v.getTag(v.getId()).
			holder.headImage.setTag(R.id.head_img, itemData);
			holder.nameText.setTag(R.id.name, itemData);
			holder.replyName.setTag(R.id.reply_name, itemData);
			holder.headImage.setOnClickListener(memberClick);
			holder.nameText.setOnClickListener(memberClick);

			// An empty icon URL gets the default avatar straight away instead of an image load.
			if (TextUtils.isEmpty(itemData.getCommentIconUrl())) {
				holder.headImage.setImageResource(R.drawable.image_touxiang_default);
			} else {
				ImageLoader.getInstance().displayImage(itemData.getCommentIconUrl(), holder.headImage,
						imageOptionsFade);
			}
			holder.contentText.setText(itemData.getCommentContent());
			String commentTime = itemData.getCommentDatetime();
			// The raw datetime string is turned into a relative "time ago" label by DataUtils.
			String dateAgeString = DataUtils.getDateAgo(commentTime);
			holder.timeText.setText(dateAgeString);

			holder.nameText.setText(itemData.getCommentPersonName());
			// Reply name and reply text are shown together only when the comment names a reply
			// target.
			if (TextUtils.isEmpty(itemData.getReplyToPersonName())) {
				holder.replyName.setVisibility(View.GONE);
				holder.replyText.setVisibility(View.GONE);
			} else {
				holder.replyName.setVisibility(View.VISIBLE);
				holder.replyText.setVisibility(View.VISIBLE);
				holder.replyName.setText(itemData.getReplyToPersonName());
			}
			return convertView;
		}

		class ViewHolder {
			private RoundImageView headImage;
			private TextView nameText;
			private TextView contentText;
			private TextView timeText;
			private TextView replyName;
			private TextView replyText;
		}
	}

	/** 点击评论人的头像或名字，进入其成员页 */
	private final View.OnClickListener memberClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Works for both the avatar and the name because each was tagged under its own view id
			// in getView.
			Comment comment = (Comment) v.getTag(v.getId());
			startIntent(picture.getFamilyId(), comment.getCommentPerson());
		}
	};

	/**
	 * @all 评论列表的点击事件
	 * */
	private final class ListViewItemClick implements AdapterView.OnItemClickListener {

		// 点击列表中的item
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header rows come with id -1 and are ignored; any other id is an index into comList.
			if (id < 0) {
				return;
			}
			Comment curComment = comList.get((int) id);
			// 自己的评论弹出删除菜单，别人的评论则回复
			if (curComment.getCommentPerson().equals(MainApplication.getInstance().getUser_2().getId())) {

				// Tapping your own comment cancels any reply in progress before the delete menu
				// shows.
				selectedComment = null;
				commentText.setHint(R.string.comment_hint);
				// A second tap while the popup is open closes it instead of opening it again.
				if (morePopWin.isShowing()) {
					morePopWin.dismiss();// 关闭
					morePopWin.setFocusable(false);
				} else {
					morePopWin.setFocusable(true);
					showPopWindow(curComment);
				}
			} else {
				// Tapping someone else's comment starts a reply to that comment; the hint shows
				// the target's name.
				selectedComment = curComment;
				commentText.setHint("回复" + selectedComment.getCommentPersonName());
			}
		}

	}

	private final class SubmitClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String content = commentText.getText().toString().trim();
			int inputLength = content.length();
			// Trimmed length decides: 139 characters are sent, 140 or more get the warning, and
			// whitespace-only input trims to 0 and gets the empty-input message.
			if (inputLength >= 140) {
				displayToast("最多支持140个字哦~");
			} else if (content.length() == 0) {
				displayToast("请输入1~140字的评论");
			} else {
				// The dialog is null until the first list request has created it.
				if (dialog != null) {
					dialog.show();
				}
				submit.setEnabled(false);
				submitComment(content, selectedComment);
			}
		}

	}

	/**
	 * @all 图片预览的点击事件
	 * */
	private final class CommentImageOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// When opened from the details screen, finishing returns to it; otherwise a new
			// ImageDetailActivity is opened.
			if ("details".equals(from)) {
				finish();
			} else {
				Intent intent = new Intent(CommentActivity.this, ImageDetailActivity.class);
				intent.putExtra("index", index); // 这个 index 就是 点击详情页面时,
													// 跳转到图片预览的 跳转到的索引
				intent.putExtra("picture", picture); // 这个是详情页面点击图片跳转来的picture
														// 就是点击图片跳转到预览界面跳转
				intent.putExtra("from", from);
				UITool.openWindow(CommentActivity.this, intent, R.anim.activity_zoom_out, R.anim.activity_zoom_in);
			}

		}

	}

	private final class MoreWinClick implements View.OnClickListener {
		private Comment curComment;

		/**
		 * Holds the comment the popup was opened for, so a delete targets that one.
		 */
		private MoreWinClick(Comment comment) {
			curComment = comment;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txt_cancle:
				morePopWin.dismiss();
				break;
			case R.id.deleteImage:
				// Deleting also ends reply mode, then asks for confirmation before any request is
				// sent.
				morePopWin.dismiss();
				selectedComment = null;
				commentText.setHint(R.string.comment_hint);
				showDeleteCommentWin(curComment);
				break;
			default:
				break;
			}
		}
	}

}
