/*
 * Change-password screen: the old and new password fields are read, the old one must be non-empty,
 * and phoneNo, oldPwd and newpwd are posted to account/updatePwd.do. The phone number comes from
 * the current user, read once in initView. The screen stays open whatever the reply, and only some
 * ret values show the server message.
 */
package com.mivaro.babeshow.core.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 修改密码页面
 */
public class UpdatePasswardActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvFinish;
    private EditText mEtOldpwd;
    private EditText mEtNewPwd;
    private String phoneNo;
    private String mOldpwdstr;
    private String mNewpwdstr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepwd);

        initView();
    }

    private void initView()
    {
        mEtOldpwd = (EditText) findViewById(R.id.ed_oldpwd);
        mEtNewPwd = (EditText) findViewById(R.id.ed_newpwd);
        mTvFinish= (TextView) findViewById(R.id.tv_finish);
        mTvFinish.setOnClickListener(this);
        // Read once when the screen is created, then sent unchanged with each request.
        phoneNo = MainApplication.getInstance().getUser_2().getPhoneNum();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                if (checkInput()) {
                    sendsmsCodeRequest();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Trims both inputs into mOldpwdstr and mNewpwdstr, which sendsmsCodeRequest reads, so this
     * must run first. Only an empty old password is rejected; an empty new password still passes.
     */
    private boolean checkInput() {
        mOldpwdstr = mEtOldpwd.getText().toString().trim();
        mNewpwdstr = mEtNewPwd.getText().toString().trim();
        String regex = "^1\\d{10}$";
        Pattern mobileNumPattern = Pattern.compile(regex);
        boolean isReg =true;
        if (TextUtils.isEmpty(mOldpwdstr)) {
            //未输入旧密码
            displayToast("请输入旧密码");
            isReg = false;
        }
        return isReg;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "重置密码页面");

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "重置密码页面");
    }


    /**
     * Sends the values stored by the preceding checkInput call.
     */
    private void sendsmsCodeRequest() {
        RequestParams params = new RequestParams();
        params.put("phoneNo", phoneNo);
        params.put("oldPwd", mOldpwdstr);
        params.put("newpwd", mNewpwdstr);
        NetClient.post(MainApplication.getInstance().getConfig().host + "account/updatePwd.do?",
                params, new GetCodeHandler());
    }
    private final class GetCodeHandler extends CustomHttpResponseHandler<Basebean> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, Basebean response) {
            if (statusCode == 200 && response !=null) {
                String ret = response.getRet();
                // endsWith is true when ret is a suffix of " 01001", such as "01001", "1" or "".
                // Those values show nothing, while any other ret shows the server msg when it is
                // non-empty.
                if (!" 01001".endsWith(ret)) {
                    String errorMsg = response.getMsg();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        displayToast(errorMsg);
                    }
                }

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
        }

        @Override
        public Basebean parseJson(String src) {
            // A malformed body yields null, which onSuccess ignores.
            Basebean basebean = null;
            try {
                Gson gson=new Gson();
                basebean = gson.fromJson(src, Basebean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return basebean;
        }
    }


}
