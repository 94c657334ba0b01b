/*
 * Second registration step. It receives a phone number through the "phoneNo" extra, collects a
 * password and a nickname, validates both locally and posts them to register.do. On success
 * CreateIdHandler stores the returned token in the in-memory user and in preferences under
 * "lastlogintoken". It then sends a second request to account/getAccount.do. That handler copies
 * the account id, nickname, phone and icon into the same user object, writes login preferences and
 * opens AddBabyActivity. The account request is sent only after the token is saved. mPwdstr and
 * mNickname are filled by checkInput and read by sendCreateIdRequest, so validation must run
 * first.
 */
package com.mivaro.babeshow.core.Logon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.SuningRegisterData;
import com.mivaro.babeshow.core.Logon.view.DelImgView;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.home.model.AccountInfo;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class Register2Activity extends BeforeHomeActivity implements View.OnClickListener {
    /**
     * Prefix added to this screen's log messages.
     */
    private String TAG = "Register2Activity==";
    private ImageView mIvBack;
    /**
     * Each of these is bound to its EditText in initView through setOperEditText.
     */
    private DelImgView mIvDelpwd;
    private DelImgView mIvDelnickname;
    private EditText mEtpassward;
    private EditText mEtNickName;

    /**
     * Read from the Intent in initData. It is sent as phoneNo and later saved as
     * "lastloginAccount" once registration completes.
     */
    private String mPhoneNo;

    private TextView mTvFinish;
    private String mPwdstr;
    private String mNickname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register2);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "注册2页面");
    }


    @Override
    protected void onPause() {
        super.onPause();
        /**百度统计*/
        StatService.onPageEnd(this, "注册2页面");
    }

    private void initView() {
        mTvFinish = (TextView) findViewById(R.id.tv_register_finish);
        mEtpassward = (EditText) findViewById(R.id.ed_registerpwd);
        mEtNickName = (EditText) findViewById(R.id.ed_nickname);
        mIvDelnickname = (DelImgView) findViewById(R.id.img_delnickname);
        mIvDelnickname.setOperEditText(mEtNickName);
        mIvDelpwd = (DelImgView) findViewById(R.id.img_delpwd);
        mIvDelpwd.setOperEditText(mEtpassward);
        mIvBack = (ImageView) findViewById(R.id.tv_mobileback);
        mTvFinish.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    private void initData() {
        mPhoneNo = getIntent().getStringExtra("phoneNo");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mobileback:
                finish();
                break;
            case R.id.tv_register_finish:
                if (checkInput()) {
                    sendCreateIdRequest();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Checks run in order and stop at the first failure, with one shared toast per field. The
     * password, after trimming, must be 6 to 20 characters long and must contain no angle bracket,
     * ASCII or full-width semicolon, curly quote or space. StringUtil.isPwdMatchRule must also
     * accept it. The nickname must be non-empty, at most 20 characters and free of the listed
     * punctuation. For example, "my pass1" is 8 characters long but fails because of the inner
     * space; trimming removes only spaces at the ends.
     */
    private boolean checkInput() {
        boolean valid = false;
        mPwdstr = mEtpassward.getText().toString().trim();
        mNickname = mEtNickName.getText().toString().trim();
        Pattern pattern = Pattern.compile("[<>；‘’\\; ]");
        Matcher matcherTwo = pattern.matcher(mPwdstr);
        if (TextUtils.isEmpty(mPwdstr)) {
            displayToast(R.string.show_pwd_easy);
        } else if (mPwdstr.length() < 6 || mPwdstr.length() > 20 || matcherTwo.find() ||
                !StringUtil.isPwdMatchRule(mPwdstr)) {
            displayToast(R.string.show_pwd_easy);
        } else if (TextUtils.isEmpty(mNickname)) {
            displayToast(R.string.show_nickname_easy);
        } else {
            // Counts UTF-16 chars, so a nickname of 20 Chinese characters passes and one of 21
            // fails.
            int length = mNickname.length();
            if (length < 1 || length > 20) {
                displayToast(R.string.show_nickname_easy);
            } else {
                // The leading '-' is literal inside the brackets. For example, "baby_1" is
                // rejected because of the underscore, while "baby1" passes.
                Pattern pa = Pattern.compile("[-.!@#$%^&*()+?/,:~`_=|]");
                Matcher mat = pa.matcher(mNickname);
                if (mat.find()) {
                    displayToast(R.string.show_nickname_easy);
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    private static boolean checkpwd(String psw) {
        Pattern p;
        Matcher m;
        int count = 0;
        p = Pattern.compile("\\d");
        m = p.matcher(psw);// 判断条件是password
        if (m.find()) {
            count += 1;
        }

        p = Pattern.compile("[a-zA-Z]");
        m = p.matcher(psw);// 判断条件是password
        if (m.find()) {
            count += 1;
        }

        p = Pattern.compile("[-.!@#$%^&*()+?/,:~`_=|]");
        m = p.matcher(psw);
        if (m.find()) {
            count += 1;
        }
        if (count < 2) {
            return false;
        } else {
            return true;
        }
    }

    private final class CreateIdHandler extends CustomHttpResponseHandler<SuningRegisterData> {
        @Override
        public void onSuccess(int statusCode, Header[] headers, SuningRegisterData msing) {
            LogBabyShow.d("get onSuccess sendCheckRegiste= ");
            // msing is null when parseJson failed, and then nothing is shown.
            if (statusCode == 200 && msing != null) {
                String ret = msing.getRet();
                String msg = msing.getMsg();
                if ("0".equals(ret)) {
                    // When ret is "0", getData() is used without a null check.
                    String token = msing.getData().getTokenId();
                    MainApplication.getInstance().getUser_2().setToken(token);
                    LogBabyShow.d(TAG + "token received");
                    // The token is kept both in memory and in the "lastlogintoken" preference;
                    // commit writes synchronously before the account request starts.
                    MainApplication.getInstance().getPrefs().edit().putString("lastlogintoken", token).commit();

                    // Chains the account lookup only after a successful registration; on any other
                    // ret the server message is toasted and the flow stops.
                    getAccountInfo();
                } else {
                    displayToast(msg);
                }

                LogBabyShow.d("register=onSuccess=");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, String msg) {
            displayToast(getString(R.string.net_error));
        }

        @Override
        public SuningRegisterData parseJson(String src) {
            // Logs the raw response body, then returns null if Gson throws.
            LogBabyShow.d("register=parseJson=" + src);
            Gson gson;
            try {
                gson = new Gson();
                SuningRegisterData lf = gson.fromJson(src, SuningRegisterData.class);
                return lf;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * Posts with no parameters. Its handler is a nested class, so it can reach the activity's
         * fields, such as mPhoneNo, and methods.
         */
        private void getAccountInfo() {
            NetClient.post(MainApplication.getInstance().getConfig().host
                    + "account/getAccount.do", null, new GetAccountDataHandler());
        }

        private final class GetAccountDataHandler extends
                CustomHttpResponseHandler<AccountInfo> {
            @Override
            public void onSuccess(int statusCode, Header[] headers, AccountInfo data) {
                LogBabyShow.d(TAG + "onSuccess getAccount= ");
                if (statusCode == 200 && data != null) {
                    data.getMsg();
                    String ret = data.getRet();
                    // A ret other than "0" is ignored silently here, so the user stays on this
                    // screen with no toast.
                    if ("0".equals(ret)) {
                        String accountId = data.getData().getAccountId();
                        String nickName = data.getData().getNickName();

                        String phoneNum = data.getData().getPhoneNo();
                        String iconUrl = data.getData().getIconUrl();
                        MainApplication.getInstance().getUser_2().setId(accountId);
                        // An empty nickname from the server leaves any name already on the user
                        // object untouched.
                        if (TextUtils.isEmpty(nickName)) {
                            LogBabyShow.d(TAG + "registersuccess nickName==null");
                        } else {
                            MainApplication.getInstance().getUser_2().setName(nickName);
                        }
                        MainApplication.getInstance().getUser_2().setPhoneNum(phoneNum);
                        MainApplication.getInstance().getUser_2().setIconUrl(iconUrl);

                        // Each preference is committed separately. "isThirdLogin" is recorded as
                        // false and the registering phone number becomes "lastloginAccount".
                        MainApplication.getInstance().getPrefs().edit().putBoolean("isThirdLogin",
                                false).commit();
                        MainApplication.getInstance().getPrefs().edit().putString("lastloginAccount",
                                mPhoneNo).commit();
                        Intent it = new Intent(Register2Activity.this,
                                AddBabyActivity.class);
                        // "actionType" is stored before startActivity. finish then removes this
                        // screen so back navigation skips it.
                        MainApplication.getInstance().getPrefs().edit().putString("actionType",
                                "addFamily").commit();
                        startActivity(it);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String msg) {
                displayToast(getString(R.string.net_error));
            }

            @Override
            public AccountInfo parseJson(String src) {
                LogBabyShow.d(TAG + "parseJson getAccount= " + src);
                Gson gson;
                try {
                    gson = new Gson();
                    AccountInfo lf = gson.fromJson(src, AccountInfo.class);
                    return lf;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;

            }
        }


    }

    /**
     * Sends the nickname, password and phone number together with a fixed Channel value,
     * accountSource "2" and the app's channel name from MainApplication, through
     * NetClient.postReg.
     */
    private void sendCreateIdRequest() {
        RequestParams params = new RequestParams();

        params.put("nickName", mNickname);
        LogBabyShow.d("register2 pwd set");
        params.put("password", mPwdstr);

        params.put("phoneNo", mPhoneNo);
        params.put("Channel", "208000202018");
        params.put("accountSource", "2");
        params.put("packageChannel", MainApplication.getInstance().getCHANNELNAME());
        NetClient.postReg(MainApplication.getInstance().getConfig().host
                + "register.do", params, new CreateIdHandler());
    }


}
