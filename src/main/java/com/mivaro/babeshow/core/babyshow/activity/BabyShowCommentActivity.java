/*
 * Shows the comment thread of one picture passed in the launching Intent, and lets the user post a
 * comment, reply to someone else's comment, or delete their own. onCreate reads the intent, builds
 * the views and the popup menu, then fetches the whole list; DataHandler fills comList, adds a
 * header holding the picture thumbnail and sets a new CommentAdapter. After a successful post or
 * delete, the code clears comList, removes the header and fetches again, so the header and rows
 * are rebuilt together each time. selectedComment is shared by list taps, the popup and the submit
 * button, and decides whether a new comment goes out as a reply. Each load broadcasts the new
 * comment count with the index taken from the intent.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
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
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import lib.UILExtra.ScaleInBitmapDisplayer;
import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

/**
 * 秀评论和相册评论页面
 *
 */
public class BabyShowCommentActivity extends BaseActivity{
	/**
	 * Set to this activity in initView; the response handlers use it for toasts, inflating the
	 * header and sending the broadcast.
	 */
	private BabyShowCommentActivity context;
	private EditText commentText;
	private ListView commentList;
	private Picture picture;
	/**
	 * Copied from the intent and handed on unchanged when the thumbnail opens a detail page.
	 */
	private String from;
	private View headView;
	private LayoutInflater mInflater;
	private ImageView albumtag;
	/**
	 * Backing list for CommentAdapter; callers clear it before each reload so a refetch does not
	 * append duplicate rows.
	 */
	private List<Comment> comList = new ArrayList<Comment>();
	private View backBtn;
	private View submit;
	/**
	 * Avatar options with the default head image as placeholder; imageOptions below is used only
	 * for the header thumbnail.
	 */
	public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().considerExifParams(true)
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.image_touxiang_default).build();
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().considerExifParams(true)
			.displayer(new ScaleInBitmapDisplayer(200, true, true, false)).cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_zhanweitu1).build();
	/**
	 * The comment being replied to, or null for a plain comment. Set by tapping someone else's
	 * comment; cleared after a successful post, when tapping one's own comment, or when choosing
	 * delete.
	 */
	private Comment selectedComment = null;
	private Dialog dialog;
	private SquareImageView commentimg;
	private PopupWindow morePopWin;
	private View mengcengView;
	private View moreView;
	private TextView moreDelete;
	private TextView moreCancle;
	/**
	 * Position passed in by the caller, 0 when the intent has none; it is sent back in the update
	 * broadcast and to the detail page.
	 */
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_comment);

		initService();
		// Without a picture in the intent only the layout is shown: no listeners are attached and
		// no request is sent, since every later step reads picture.
		if (getData()) {
			initView();
			initMorePopwin();
			picture.getCommentCount();
			sendCommentListRequest();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "宝宝秀评论页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "宝宝秀评论页面");
	}

	private void initService() {
		mInflater = LayoutInflater.from(this);
	}

	/**
	 * Returns true only when the intent carries a serializable "picture" extra.
	 */
	private boolean getData() {
		from = getIntent().getStringExtra("from");
		picture = (Picture) getIntent().getSerializableExtra("picture");
		index = getIntent().getIntExtra("index", 0);
		return picture != null;
	}
	
	/**
	 * Builds the single popup reused for every own-comment tap; the collect and download entries
	 * are hidden, leaving delete and cancel.
	 */
	private void initMorePopwin() {
		moreView = LayoutInflater.from(this).inflate(R.layout.pop_album_moreview, null);
		morePopWin = new PopupWindow(moreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ,true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		morePopWin.setBackgroundDrawable(new BitmapDrawable());
		morePopWin.setOutsideTouchable(true);
		morePopWin.setFocusable(true);
		morePopWin.setAnimationStyle(R.style.popwin_anim_style);
		morePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// Tapping this area of the popup's own layout closes the popup.
		mengcengView = moreView.findViewById(R.id.mengceng_view);
		mengcengView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (morePopWin.isShowing()) {
					morePopWin.dismiss();
				}
			}
		});
		moreView.findViewById(R.id.collect).setVisibility(View.GONE);
		moreView.findViewById(R.id.download_img).setVisibility(View.GONE);
		moreDelete = (TextView) moreView.findViewById(R.id.deleteImage);
		moreCancle = (TextView) moreView.findViewById(R.id.txt_cancle);
		
	}
	
	/**
	 * New listeners bound to curComment replace the previous ones on every show, so delete always
	 * targets the comment just tapped.
	 */
	private void showPopWindow(Comment curComment) {
		MoreWinClick moreWinClick = new MoreWinClick(curComment);
		moreDelete.setOnClickListener(moreWinClick);
		moreCancle.setOnClickListener(moreWinClick);
		morePopWin.showAtLocation(moreView, Gravity.BOTTOM, 0,0);
	}

	/**
	 * 请求评论列表
	 * 
	 */
	private void sendCommentListRequest() {
		RequestParams params = new RequestParams();
		params.put("picId", picture.getPicId());
		// Page 1 with Integer.MAX_VALUE as the page size asks for every comment in one response;
		// the screen has no paging.
		params.put("pageNo", 1);
		params.put("pageCnt", Integer.MAX_VALUE);
		String url = MainApplication.getInstance().getConfig().host + "comment/getCommentList.do";
		// DataHandler rebuilds the header and adapter from the response.
		NetClient.get(url, params, new DataHandler());
	}
	
	private void initView() {
		context = this;
		dialog = getLoadingDialog(context);
		commentText = (EditText) findViewById(R.id.comment_text);
		commentList = (ListView) findViewById(R.id.comment_list);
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
		// Only warns once the trimmed text reaches 140 characters; it does not cut the text, the
		// submit check enforces the limit.
		commentText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String commentTextStr = s.toString().trim();
				if(commentTextStr.length() >= 140){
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
	 * Sends only trimmed text of 1 to 139 characters: a length of 140 or more gets the limit
	 * toast, an empty one the range toast.
	 */
	private final class SubmitClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			final String commentTextStr = commentText.getText().toString().trim();
			if(commentTextStr.length() >= 140){
				displayToast("最多支持140个字哦~");
			}
			else if(commentTextStr.length() == 0){
				displayToast("请输入1~140字的评论");
			}
			else {
				if(dialog != null){
					dialog.show();
				}
				// The button stays disabled until either callback of the request re-enables it, so
				// a second tap cannot post twice.
				submit.setEnabled(false);
				submitComment(commentTextStr, selectedComment);
			}
		}

	}
	
	/**
	 * 提交评论
	 * @param comment 评论内容
	 * @param toComment 被回复的评论，可为空
	 */
	private void submitComment(String comment, Comment toComment){
		// Sends picId, the text and familyId; when replying, the replied comment's commentPerson
		// is added as replyToPerson.
		RequestParams params = new RequestParams();
		params.put("picId", picture.getPicId());
		params.put("commentContent", comment);
		params.put("familyId", picture.getFamilyId());
		if(toComment !=null){
			params.put("replyToPerson", toComment.getCommentPerson());
		}
		String url = MainApplication.getInstance().getConfig().host + "comment/addComment.do";
		NetClient.get(url, params, new CustomHttpResponseHandler<SimpleWrapper>() {
			
			@Override
			public SimpleWrapper parseJson(String src) {
				// Returns null when the body is not valid JSON, in which case onSuccess only
				// closes the dialog and re-enables the button.
				SimpleWrapper w = null;
				try{
					Gson gson = new Gson();
					w = gson.fromJson(src, SimpleWrapper.class);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				return w;
			}
			
			@Override
			public void onSuccess(int code, Header[] headers, SimpleWrapper wrap) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				submit.setEnabled(true);
				// A non-200 code or null body shows nothing; ret "0" means success, any other ret
				// shows the server's message.
				if(code == 200 && wrap != null){
					if("0".equals(wrap.getRet())){
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						boolean isOpen = imm.isActive();
						if(isOpen){
							imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
						}
						commentText.setText("");
						// List and header are removed before refetching because DataHandler adds a
						// fresh header and appends all rows; skipping this would show two headers
						// and each comment twice.
						comList.clear();
						commentList.removeHeaderView(headView);
						// Resets the reply target and hint so the next comment is plain.
						selectedComment = null;
						commentText.setHint(R.string.comment_hint);
						sendCommentListRequest();
						Toast.makeText(BabyShowCommentActivity.this.context, R.string.comment_commit_success, Toast.LENGTH_SHORT).show();
					}
					else{
						displayToast(wrap.getMsg());
					}
				}
			}
			
			@Override
			public void onFailure(int code, Header[] header, Throwable error, String msg) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				submit.setEnabled(true);
				displayToast(R.string.net_error);
			}
		});
	}
	
	/**
	 * Parses the list response into CommentWrap, then rebuilds header, rows and adapter.
	 */
	private final class DataHandler extends CustomHttpResponseHandler<CommentWrap> {

		@Override
		// 如果不是成功，则显示Toast信息
		public void onSuccess(int statusCode, Header[] headers, CommentWrap wrapper) {
			if (statusCode == 200 && wrapper != null) {
				// 错误处理
				if (!("0".equals(wrapper.getRet()))) {
					Toast.makeText(context, wrapper.getMsg(),Toast.LENGTH_SHORT).show();
					return;
				}
				if ("0".equals(wrapper.getRet())) {
					CommentBean commentBean = wrapper.getData();
					// A fresh header is inflated on every load, so the caller must already have
					// removed the previous one.
					headView = LayoutInflater.from(context).inflate(R.layout.view_comment_list_head, null);
					TextView hotText = (TextView) headView.findViewById(R.id.hot_text);
					commentimg = (SquareImageView) headView.findViewById(R.id.comment_img);
					commentimg.setOnClickListener(new CommentImageOnClick());
					ImageLoader.getInstance().displayImage(picture.getThubmnailUrl(), commentimg, imageOptions);
					// The count shown is the size of the returned list.
					hotText.setText(getString(R.string.hot_show_text, commentBean.getList().size()));
					albumtag = (ImageView) headView.findViewById(R.id.img_yjicon);
					// Picture type 3 shows the extra icon in the header; other types hide it.
					if (picture.getPicType() == 3) {
						albumtag.setVisibility(View.VISIBLE);
					} else {
						albumtag.setVisibility(View.GONE);
					}
					// The header is added before the adapter is set, which older Android ListView
					// versions require.
					commentList.addHeaderView(headView);
					comList.addAll(commentBean.getList());
					commentList.setAdapter(new CommentAdapter());
					// 广播通知评论数更新
					Intent intent = new Intent();
					intent.setAction("broadcast_update_comment");
					intent.putExtra("type", "comment");
					intent.putExtra("index", index);
					intent.putExtra("comment_num", comList.size());
					context.sendBroadcast(intent);
				} else {
					displayToast(wrapper.getMsg());
				}
			}
		}

		@Override
		public void onFailure(int code, Header[] header, Throwable error, String msg) {
			// On network failure the shown list is left unchanged.
			displayToast(R.string.net_error);
		}

		@Override
		public CommentWrap parseJson(String src) {
			LogBabyShow.d("评论接口返回--->" + src);
			CommentWrap w = null;
			try {
				Gson gson = new Gson();
				w = gson.fromJson(src, CommentWrap.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return w;
		}

	}
	
	/**
	 * 删除评论前的确认对话框
	 * @param deleteComment
	 */
	private void showDeleteCommentWin(final Comment deleteComment) {
		// Button 1 confirms and sends the delete request; button 2 only closes the dialog.
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withButton1Text("删除").withButton2Text("取消").withMessage("确认删除此条评论吗?").withEffect(Effectstype.RotateBottom).withDuration(200)
		.setButton1Click(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
					requestDeleteCommit(deleteComment);
				}
			}).setButton2Click(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			}).show();
	}

	/**
	 * 删除评论网络请求
	 * 
	 */
	private void requestDeleteCommit(Comment deleteComment) {
		// Sends the comment id and picture id; the server message is toasted whatever ret is.
		RequestParams params = new RequestParams();
		params.put("commentId", deleteComment.getCommentId());
		params.put("picId", picture.getPicId());
		String url = MainApplication.getInstance().getConfig().host + "comment/delComment.do";
		NetClient.get(url, params, new CustomHttpResponseHandler<SimpleWrapper>() {

			@Override
			public void onSuccess(int i, Header[] headers, SimpleWrapper wrap) {
				if (i == 200 && wrap != null) {
					Toast.makeText(context, wrap.getMsg(), Toast.LENGTH_SHORT).show();
					// On ret "0" the list is cleared and reloaded the same way as after posting.
					if ("0".equals(wrap.getRet())) {
						// 清空列表并重新请求
						comList.clear();
						commentList.removeHeaderView(headView);
						sendCommentListRequest();
					}
				}
			}

			@Override
			public void onFailure(int code, Header[] header, Throwable error, String msg) {
				displayToast(R.string.net_error);
			}

			@Override
			public SimpleWrapper parseJson(String src) {
				SimpleWrapper w = null;
				try {
					Gson gson = new Gson();
					w = gson.fromJson(src, SimpleWrapper.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return w;
			}
		});
	}


	/**
	 * 进入成员详情页
	 * 
	 * @param familyId
	 * @param memberId
	 */
	protected void startIntent(String familyId, String memberId) {
		// Opens the member detail page, flagging isCreater when memberId equals the logged-in
		// user's id.
		Intent intent = new Intent(BabyShowCommentActivity.this, MemberDetailActivity.class);
		if (!TextUtils.isEmpty(memberId) && memberId.equals(MainApplication.getInstance().getUser_2().getId())) {
			intent.putExtra("isCreater", true);
		}
		intent.putExtra("familyId", familyId);
		intent.putExtra("memberId", memberId);
		// Also stores familyId and memberId in shared preferences, committing each edit
		// separately.
		MainApplication.getInstance().getPrefs().edit().putString("familyId", familyId).commit();
		MainApplication.getInstance().getPrefs().edit().putString("memberId", memberId).commit();
		UITool.openWindow(this, intent, R.anim.activity_zoom_out, R.anim.activity_zoom_in);
	}

	
	/**************************************************************** ** ***************************************************/
	/************************************************************** 秀相关的监听 *******************************************/
	/**************************************************************** ** ***************************************************/
	private final class CommentAdapter extends BaseAdapter{

		/**
		 * The header is not counted; the ListView adds it above these rows, so row positions are
		 * one higher than comList indexes.
		 */
		@Override
		public int getCount() {
			return comList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Comment.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.view_comment_list_item, null);
				holder = new ViewHolder();
				holder.headImage = (RoundImageView) convertView.findViewById(R.id.head_img);
				holder.contentText = (TextView) convertView.findViewById(R.id.content);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.replyName = (TextView) convertView.findViewById(R.id.reply_name);
			    holder.replyText = (TextView) convertView.findViewById(R.id.reply_text);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			Comment item = comList.get(position);
			holder.headImage.setTag(R.id.head_img, item);
			holder.nameText.setTag(R.id.name, item);
			holder.replyName.setTag(R.id.reply_name, item);
			if(TextUtils.isEmpty(item.getCommentIconUrl())){
				holder.headImage.setImageResource(R.drawable.image_touxiang_default);
			}
			else{
				ImageLoader.getInstance().displayImage(item.getCommentIconUrl(), holder.headImage, imageOptionsFade);
			}
			holder.contentText.setText(item.getCommentContent());
			// Keeps the text after the first '-' up to the last ':', so "yyyy-MM-dd HH:mm:ss"
			// becomes "MM-dd HH:mm". The value needs a ':' after its first '-', otherwise
			// substring throws.
			String dateTime = item.getCommentDatetime();
			dateTime = dateTime.substring(dateTime.indexOf("-") + 1, dateTime.lastIndexOf(":"));
			holder.timeText.setText(dateTime);
			holder.nameText.setText(item.getCommentPersonName());
			// The reply label and name show only when the comment names someone it replies to.
			if(TextUtils.isEmpty(item.getReplyToPersonName())){
				holder.replyName.setVisibility(View.GONE);
				holder.replyText.setVisibility(View.GONE);
			}
			else{
				holder.replyName.setVisibility(View.VISIBLE);
				holder.replyText.setVisibility(View.VISIBLE);
				holder.replyName.setText(item.getReplyToPersonName());
			}
			return convertView;
		}
		
		/**
		 * Holds a row's child views so getView skips findViewById when a row is reused.
		 */
		class ViewHolder{
			private RoundImageView headImage;
			private TextView contentText;
			private TextView nameText;
			private TextView timeText;
			private TextView replyName;
			private TextView replyText;
		}
	}
	
	/**
	 * With a header added, the ListView wraps the adapter, so id is this adapter's item id, the
	 * index into comList, and the header gives -1. Tapping the first comment gives position 1 and
	 * id 0.
	 */
	private final class ListViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (id < 0) {
				return;
			}
			final Comment curComment = comList.get((int)id);
			// Tapping one's own comment toggles the delete popup; tapping anyone else's makes it
			// the reply target and puts the name in the hint.
			if (curComment.getCommentPerson().equals(MainApplication.getInstance().getUser_2().getId())) {
				// 自己的评论：不设回复对象，弹出删除菜单
				selectedComment = null; 
				commentText.setHint(R.string.comment_hint);
				// A second tap while the popup is open closes it and clears focusability;
				// otherwise focusability is restored before showing.
				if (morePopWin.isShowing()) {
					morePopWin.dismiss();
					morePopWin.setFocusable(false);
				} else {
					morePopWin.setFocusable(true);
					showPopWindow(curComment);
				}
			} else{
				selectedComment = curComment;
				commentText.setHint("回复" + selectedComment.getCommentPersonName());
			}
		}
	}

	/**
	 * Picture types 1 and 2 open BabyShowDetailActivity, any other type opens YingjiActivity;
	 * from, index and the picture (under "pic") go with it.
	 */
	private final class CommentImageOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent pictureIntent = new Intent();
			if (1 == picture.getPicType() || 2 == picture.getPicType()){
				pictureIntent.setClass(BabyShowCommentActivity.this, BabyShowDetailActivity.class);
			} else {
				pictureIntent.setClass(BabyShowCommentActivity.this, YingjiActivity.class);
			}
			pictureIntent.putExtra("from", from);
			pictureIntent.putExtra("index", index);
			pictureIntent.putExtra("pic", picture);
			UITool.openWindow(BabyShowCommentActivity.this, pictureIntent, R.anim.activity_zoom_out, R.anim.activity_zoom_in);
		}

	}
	
	/**
	 * Bound to the comment the popup was opened for; delete closes the popup, clears the reply
	 * target and asks for confirmation first.
	 */
	private final class MoreWinClick implements View.OnClickListener {
		private Comment curComment;

		private MoreWinClick(Comment comment) {
			this.curComment = comment;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txt_cancle:
				morePopWin.dismiss();
				break;
			case R.id.deleteImage:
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
