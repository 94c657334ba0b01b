/*
 * Shows one circle's icon, name and description and lets the user send a join request with a
 * message. initData reads "circle_id" from the intent and fetches the circle's details, and
 * GetCircleDetailDataHandler fills the views when the reply's ret is "0". The join button passes
 * through checkInputMessage, which requires a 4-200 character message, before joinCircle.do is
 * called. ApplyCircleHandler then posts a CircleEvent, returns RESULT_OK with "circle_check" set
 * to "0" and closes the screen. One loading dialog is shared by both requests: it is shown before
 * each call and dismissed in the handlers.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.model.ApplyAddCircleBean;
import com.mivaro.babeshow.core.babyshow.model.MoreCircleBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

/**
 * 申请入圈
 */
public class AddCircleActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvAddCircle;
    private ImageView mIvMobileback;
    private String mStrApplyMessage;
    /**
     * Created once in initData and reused by the detail request and the join request.
     */
    Dialog dialog;
    private EditText mApplyMessage;
    private String mCircleId;
    /**
     * Stays -1 until a join request succeeds; it is then returned to the caller as the string "0".
     */
    private int circleCheck = -1;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the placeholder while the circle icon loads, caches on disk and in memory, and honours
     * EXIF orientation.
     */
    public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
            .showImageOnLoading(R.drawable.icon_qztx).build();

    private RoundImageView mRICoverUserPhoto;
    private TextView mTvCircleName;
    private TextView mTvCircleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_babyshow_add_circle);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd so the statistics pair the start and
        // end.
        StatService.onPageStart(this, "申请加入圈子页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "申请加入圈子页面");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 初始化
    private void initView() {

        mTvAddCircle = (TextView) findViewById(R.id.add_circle);
        mIvMobileback = (ImageView) findViewById(R.id.tv_mobileback);

        mRICoverUserPhoto = (RoundImageView) findViewById(R.id.cover_user_photo);
        mApplyMessage = (EditText) findViewById(R.id.apply_message);//留言
        mTvCircleName = (TextView) findViewById(R.id.circlename);
        mTvCircleInfo = (TextView) findViewById(R.id.circleDescription);

        mTvAddCircle.setOnClickListener(this);
        mIvMobileback.setOnClickListener(this);
        mRICoverUserPhoto.setOnClickListener(this);

    }

    private void initData() {
        dialog = getLoadingDialog(this);
        // The id read here is kept for the join request, so both calls refer to the same circle.
        mCircleId = getIntent().getStringExtra("circle_id");

        GetCircleDetailReq(mCircleId);
    }

    private void GetCircleDetailReq(String circleId) {
        // Shown before the request; both handler callbacks dismiss it if it is still showing.
        if (null != dialog) {
            dialog.show();
        }
        RequestParams params = new RequestParams();
        params.add("circleId", circleId);
        NetClient.get(MainApplication.getInstance().getConfig().host + "circle/getCircleDetail.do", params, new GetCircleDetailDataHandler());
    }
    

    private final class GetCircleDetailDataHandler extends CustomHttpResponseHandler<MoreCircleBean> {
        @Override
        public MoreCircleBean parseJson(String response) {
            MoreCircleBean moreCircleBean = null;
            try {
                Gson gson = new Gson();
                moreCircleBean = gson.fromJson(response, MoreCircleBean.class);
            } catch (Exception e) {
                // Parse errors are only logged; the resulting null makes onSuccess skip the view
                // update without a message.
                e.printStackTrace();
            }
            return moreCircleBean;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, MoreCircleBean response) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A non-"0" ret shows the server's message, while ret "0" with no data leaves the
            // views unchanged.
            if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                if ("0".equals(ret)) {
                    if (null != response.getData()) {
                        proccessData(response.getData());
                    }

                } else {
                    displayToast(response.getMsg());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    private void proccessData(MoreCircleBean.Data data) {
        if (null != data) {
            // An empty icon URL falls back to a bundled drawable URI; any other value is loaded
            // from the network.
            if(TextUtils.isEmpty(data.getCircleIconUrl()))
                imageLoader.displayImage("drawable://2130837794", mRICoverUserPhoto, imageOptionsFade);
            else
                imageLoader.displayImage(data.getCircleIconUrl(), mRICoverUserPhoto, imageOptionsFade);
            mTvCircleName.setText("" + data.getCircleName());
            mTvCircleInfo.setText("" + data.getCircleMemo());
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.tv_mobileback:
            finish();
            break;

        case R.id.add_circle:

            // checkInputMessage also stores the typed text in mStrApplyMessage, which is sent as
            // approvalContent below.
            if (checkInputMessage()) {
                if (null != dialog) {
                    dialog.show();
                }
                RequestParams params = new RequestParams();
                params.put("circleId", mCircleId);
                params.put("approvalContent", mStrApplyMessage);
                // Sent as a GET request carrying the circle id and the message.
                NetClient.get(MainApplication.getInstance().getConfig().host + "circle/joinCircle.do", params, new ApplyCircleHandler());
            }
            break;
        default:
            break;
        }
    }
    
    private final class ApplyCircleHandler extends CustomHttpResponseHandler<ApplyAddCircleBean> {
        @Override
        public ApplyAddCircleBean parseJson(String response) {
            ApplyAddCircleBean applyAdd = null;
            try {
                Gson gson = new Gson();
                applyAdd = gson.fromJson(response, ApplyAddCircleBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return applyAdd;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, ApplyAddCircleBean response) {
            if (statusCode == 200 && response != null) {
                if ("0".equals(response.getRet())) {
                    // Posted on the default EventBus so subscribers elsewhere learn that a join
                    // request was sent.
                    EventBus.getDefault().post(new Event.CircleEvent(1, ""));
                    
                    circleCheck = 0;
                    Intent it = new Intent();
                    // The flag goes back as a string extra, "0" after a successful request.
                    it.putExtra("circle_check", circleCheck + "");
                    setResult(RESULT_OK, it);
                    finish();
                    displayToast("亲，申请请求成功~");
                } else {
                    // Any ret other than "0" only shows the server message and keeps the screen
                    // open so the user can retry.
                    displayToast(response.getMsg());
                }
                dialog.dismiss();
            } else {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
            // A network failure shows a generic retry message and keeps the screen open.
            displayToast("网络好像有点问题，请稍后再试~");
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * 校验申请入圈的信息是否符合规则
     */
    private boolean checkInputMessage() {
        // The length counts UTF-16 characters, spaces included, so "你好你好" (4) passes while "abc"
        // (3) fails. An empty message and an out-of-range length show the same toast.
        boolean isPass = false;
        mStrApplyMessage = mApplyMessage.getText().toString();
        if (TextUtils.isEmpty(mStrApplyMessage)) {
            displayToast("请输入4-200个字符留言申请");
        } else {
            int circleNameSize = mStrApplyMessage.length();

            if (circleNameSize < 4 || circleNameSize > 200) {
                displayToast("请输入4-200个字符留言申请");
            } else {
                isPass = true;
            }
        }
        return isPass;
    }
}
