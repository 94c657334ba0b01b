/*
 * Lets the user write a story for one picture and save it to the server. onCreate binds the views,
 * then reads the Picture and an index from the launching Intent. The submit listener checks the
 * trimmed text, shows the loading dialog and sends a GET with the picture id and text. When the
 * response's ret is "0", it hides the keyboard, broadcasts the index and new content, clears the
 * field and finishes. Otherwise it shows the server message or error text as a toast.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.album.model.SimpleWrapper;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 编辑宝宝秀故事页面
 */
public class BabyshowStoryActivity extends BaseActivity {

	private BabyshowStoryActivity mContext = this;

	private View backBtn;
	private TextView titleText;
	private View submitBtn;

	private EditText contentEdit;

	Picture pic;
	private Dialog dialog;
	/**
	 * Read from the launching Intent (0 if absent) and used only as an extra in the success
	 * broadcast.
	 */
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_story);
		initView();
		// Must follow initView, because initData sets text and a listener on views that initView
		// looks up.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "编辑照片故事页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "编辑照片故事页面");
	}

	/**
	 * 初始化界面
	 *
	 */
	private void initView() {
		dialog = getLoadingDialog(this);

		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.title);
		submitBtn = findViewById(R.id.submit);
		contentEdit = (EditText) findViewById(R.id.content);
	}

	/**
	 * 初始化数据
	 *
	 */
	private void initData() {
		// The Intent is expected to carry a Picture under "data"; sendSubmitContent reads its id
		// without a check.
		pic = (Picture) (this.getIntent()).getSerializableExtra("data");
		titleText.setText("编辑宝宝秀故事");

		submitBtn.setOnClickListener(new SubmitClick());
		index = this.getIntent().getIntExtra("index", 0);
	}

	/**
	 * 发送提交内容请求
	 *
	 * @param content 故事内容
	 */
	private void sendSubmitContent(final String content) {
		RequestParams params = new RequestParams();
		params.add("picId", pic.getPicId());
		params.add("picComment", content);

		NetClient.get(MainApplication.getInstance().getConfig().host + "picture/updatePicComment.do", params,
				new CustomHttpResponseHandler<SimpleWrapper>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, SimpleWrapper response) {
						// The dialog is dismissed first on every response, since the submit click
						// showed it before the request.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						// A non-200 status or a null body (parseJson returns null on bad JSON)
						// only dismisses the dialog, with no toast.
						if (statusCode == 200 && response != null) {

							// Only ret "0" counts as saved; any other value shows the server's
							// msg.
							if ("0".equals(response.getRet())) {

								// 遮蔽键盘
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								boolean isOpen = imm.isActive();
								if (isOpen) {
									imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
								}

								// 广播故事更新
								Intent updateIntent = new Intent();
								updateIntent.setAction("broadcast_update_story");
								updateIntent.putExtra("type", "story");
								updateIntent.putExtra("index", index);
								updateIntent.putExtra("content", content);
								// The broadcast goes out before finish, so it carries the index
								// and text the user saved.
								mContext.sendBroadcast(updateIntent);

								// 更改成功
								contentEdit.setText("");
								Toast.makeText(mContext, R.string.diary_update_success, Toast.LENGTH_SHORT).show();
								mContext.finish();
							} else {
								displayToast(response.getMsg());
							}
						}
					};

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String errorResponse) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						displayToast(errorResponse);
					};

					@Override
					public SimpleWrapper parseJson(String json) {
						// Stays null if Gson throws, which onSuccess treats as nothing to show.
						SimpleWrapper response = null;
						try {
							Gson gson = new Gson();
							response = gson.fromJson(json, SimpleWrapper.class);
							return response;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return response;
					}
				});
	}

	private final class SubmitClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Trimming comes first, so "   " counts as empty and a 141-character story with outer
			// spaces trimmed to 140 is accepted.
			String content = contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				BabyshowStoryActivity.this.displayToast("请输入宝宝秀故事");
			} else if (content.length() > 140) {
				BabyshowStoryActivity.this.displayToast("输入文本内容不能超过140个字符");
			} else {
				// The dialog opens only when a request is actually sent; the network callbacks
				// close it.
				if (dialog != null) {
					dialog.show();
				}
				sendSubmitContent(content);
			}
		}
	}
}
