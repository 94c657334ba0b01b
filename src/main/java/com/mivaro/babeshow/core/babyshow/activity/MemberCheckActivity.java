/*
 * Shows one request to join a circle and lets the reviewer approve or reject it. initData reads
 * "approvalId" from the intent and fetches the request details with a GET.
 * GetMemberCheckDataHandler parses the JSON with Gson and, when ret is "0", proccessData fills the
 * views and picks the controls from the state: pending shows the agree and reject buttons, and any
 * other state shows a status label. Agree and reject post the same approvalId with state 2 or 3.
 * On success GetAddCircleDataHandler posts a circle event on EventBus and switches the page to the
 * final status label. Both requests share loadingDialog, which every handler callback dismisses,
 * whether the request succeeds or fails.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.app.Dialog;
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
import com.mivaro.babeshow.core.babyshow.model.ApprovalCircleInfoBean;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

/**
 * 成员审核页面
 */
public class MemberCheckActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvMobileback;
    private RoundImageView mCircleApplyMemberThumb;
    private TextView mCircleApplyMemberName;
    private TextView mCircleApplyName;
    private TextView mCircleApplyTime;
    private EditText mCircleApplyMessage;
    private TextView mAgreeAddCircle;
    private TextView mRejectAddCircle;
    private TextView mAgreeOrRejectAddCircle;
    private Dialog loadingDialog;
    /**
     * Set once in initData from the intent and reused by both the detail request and AddCircleReq.
     */
    private String approvalId;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the default avatar while the image loads and caches it on disk and in memory, so
     * reopening the page reuses the download.
     */
    public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.image_touxiang_default)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_check);

        // Must run before initData, because the response handlers write into the views looked up
        // here.
        initView();

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "成员审核页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "成员审核页面");

    }

    private void initView() {
        mIvMobileback = (ImageView)findViewById(R.id.tv_mobileback);
        mCircleApplyMemberThumb = (RoundImageView)findViewById(R.id.circle_apply_member_thumb);
        mCircleApplyMemberName = (TextView)findViewById(R.id.circle_apply_member_name);
        mCircleApplyName = (TextView)findViewById(R.id.circle_apply_name);
        mCircleApplyTime = (TextView)findViewById(R.id.circle_apply_time);
        mAgreeAddCircle = (TextView)findViewById(R.id.agree_add_circle);
        mRejectAddCircle = (TextView)findViewById(R.id.reject_add_circle);
        mCircleApplyMessage = (EditText)findViewById(R.id.circle_apply_message);
        mAgreeOrRejectAddCircle = (TextView)findViewById(R.id.agree_or_reject_circle);
        mIvMobileback.setOnClickListener(this);
        mAgreeAddCircle.setOnClickListener(this);
        mRejectAddCircle.setOnClickListener(this);

    }

    private void initData() {
        loadingDialog = getLoadingDialog(this);
        approvalId = getIntent().getStringExtra("approvalId");

        // The response arrives asynchronously; until then the page shows the layout's defaults
        // behind the loading dialog.
        GetCircleApprovalReq(approvalId);
    }

    /**
     * 请求审核详情
     * @param approvalId
     */
    private void GetCircleApprovalReq(String approvalId) {
        if(loadingDialog != null){
            loadingDialog.show();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.add("approvalId",approvalId);
        // The endpoint is relative to the host in the application config.
        NetClient.get(MainApplication.getInstance().getConfig().host + "circle/getCircleApproval.do", requestParams, new GetMemberCheckDataHandler());

    }

    private final class GetMemberCheckDataHandler extends CustomHttpResponseHandler<ApprovalCircleInfoBean> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, ApprovalCircleInfoBean response) {
            // Dismisses only if the dialog is showing, a check repeated in every callback of both
            // handlers.
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            // A non-200 status or a null bean only closes the dialog; parseJson returns null when
            // the body cannot be parsed.
            if(statusCode == 200 && null != response){
                String ret = response.getRet();
                // Any ret other than "0" shows the server's msg as a toast; a "0" with null data
                // leaves the views unfilled.
                if("0".equals(ret)){
                    if(response.getData() != null){
                        proccessData(response.getData());
                    }
                }else{
                    displayToast(response.getMsg());
                }
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, Throwable throwable, String s) {
            // A failed request shows no message and leaves the page as it was.
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        @Override
        public ApprovalCircleInfoBean parseJson(String s) {
            // Returns null instead of throwing when Gson cannot parse the body, so onSuccess sees
            // a null bean.
            ApprovalCircleInfoBean result = null;
            try{
                Gson gson = new Gson();
                result = gson.fromJson(s, ApprovalCircleInfoBean.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 处理服务器返回的数据
     * @param data
     */
    private void proccessData(ApprovalCircleInfoBean.Data data) {
        //1待审核；2同意；3拒绝;0已删除
        if(1 == data.getState()){
            // Only the pending state offers the agree and reject buttons.
            mAgreeOrRejectAddCircle.setVisibility(View.GONE);
            mAgreeAddCircle.setVisibility(View.VISIBLE);
            mRejectAddCircle.setVisibility(View.VISIBLE);
        }else{
            mAgreeOrRejectAddCircle.setVisibility(View.VISIBLE);
            mAgreeAddCircle.setVisibility(View.GONE);
            mRejectAddCircle.setVisibility(View.GONE);
            // A state other than 0, 2 or 3 leaves the label visible with whatever text the layout
            // gave it.
            switch(data.getState()){
                case 0:
                    mAgreeOrRejectAddCircle.setText("已删除");
                    break;
                case 2:
                    mAgreeOrRejectAddCircle.setText("已批准加入");
                    break;
                case 3:
                    mAgreeOrRejectAddCircle.setText("已拒绝");
                    break;
            }
        }
        // An empty or null icon URL falls back to a fixed drawable URI instead of a network image.
        if(TextUtils.isEmpty(data.getIconUrl())){
            imageLoader.displayImage("drawable://2130837839", mCircleApplyMemberThumb,imageOptionsFade);
        }else{
            imageLoader.displayImage(data.getIconUrl(),mCircleApplyMemberThumb,imageOptionsFade);
        }
        mCircleApplyMemberName.setText(data.getNickName());
        mCircleApplyName.setText(data.getCircleName());
        mCircleApplyTime.setText(data.getJoinDatetime());
        mCircleApplyMessage.setText(data.getApprovalContent());

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_mobileback:
                MemberCheckActivity.this.finish();
                break;
            case R.id.agree_add_circle:
                // States 2 and 3 match the approved and rejected codes listed in proccessData.
                AddCircleReq(2);
                break;
            case R.id.reject_add_circle:
                AddCircleReq(3);
                break;
        }
    }

    private void AddCircleReq(final int state) {
        if(loadingDialog != null){
            loadingDialog.show();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.add("approvalId",approvalId);
        // Sent as a decimal string, so state 2 becomes "2".
        requestParams.add("state",String.valueOf(state));
        NetClient.post(MainApplication.getInstance().getConfig().host + "circle/approvaledCircle.do",
                requestParams, new GetAddCircleDataHandler(state));
    }

    private final class GetAddCircleDataHandler extends CustomHttpResponseHandler<Basebean> {

        /**
         * Kept per request so that the success path knows which label to show without reading it
         * from the server reply.
         */
        private int state;
        public GetAddCircleDataHandler (int state){
            this.state = state;
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, Basebean response) {
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            if(statusCode == 200 && null != response){
                String ret = response.getRet();
                if("0".equals(ret)){
                    //成功，发送圈子事件
                    EventBus.getDefault().post(new Event.CircleEvent(5,""));
                    // Applies the same views and text that proccessData would show for state 2 or
                    // 3, so no reload is needed.
                    if(state == 2){
                        mAgreeOrRejectAddCircle.setText("已批准加入");
                        mAgreeOrRejectAddCircle.setVisibility(View.VISIBLE);
                        mAgreeAddCircle.setVisibility(View.GONE);
                        mRejectAddCircle.setVisibility(View.GONE);
                    }else if(state == 3){
                        mAgreeOrRejectAddCircle.setText("已拒绝");
                        mAgreeOrRejectAddCircle.setVisibility(View.VISIBLE);
                        mAgreeAddCircle.setVisibility(View.GONE);
                        mRejectAddCircle.setVisibility(View.GONE);
                    }
                }else{
                    // A rejected update keeps both buttons visible and shows the server's msg.
                    displayToast(response.getMsg());
                }
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, Throwable throwable, String s) {
            // The buttons stay visible after a failure, so the reviewer can tap again to retry.
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        @Override
        public Basebean parseJson(String s) {
            // Same parsing rule as the detail handler: null on any exception.
            Basebean result = null;
            try{
                Gson gson = new Gson();
                result = gson.fromJson(s, Basebean.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            return result;
        }
    }


}
