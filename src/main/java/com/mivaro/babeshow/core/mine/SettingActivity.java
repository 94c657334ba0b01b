/*
 * Settings screen: two checkboxes save upload preferences, a version row acts on a cached update
 * flag, and a cache row measures and clears caches on background AsyncTasks. Two rule rows open
 * URLs fetched by the sysconfig request. A logout row signs the user out. onCreate starts the
 * sysconfig request before initView, so both rule URLs stay null until GetRoleHandler fills them,
 * and taps on those rows do nothing until then. Logout runs only when the server returns ret "0":
 * LogoutDataHandler then resets the user, stops the message service, broadcasts to close the home
 * screen and opens login.
 */
package com.mivaro.babeshow.core.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.util.QQIntegrated;
import com.mivaro.babeshow.core.home.service.GetNewMsgService;
import com.mivaro.babeshow.core.mine.model.SysconfigBean;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.model.User;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.BabeshowVersionUpdate;
import com.mivaro.babeshow.utils.FileUtils;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.webview.RedBabyCookieManager;
import com.mivaro.babeshow.webview.RedBabyWebView;

import java.io.File;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG="SettingActivity";
    // 返回
    private ImageView mImBack;
    // 注销
    private TextView mTvLogout;
    // 清空缓存
    private RelativeLayout mLlCleanCache;
    /**
     * Rows that open scoreRoleUrl and rankRoleUrl in TalkDetailActivity.
     */
    private RelativeLayout mLlScoreView;
    private RelativeLayout mLlZoneview;
    // 检查更新
    private RelativeLayout mLlUpverision;
    /**
     * The icon is shown only when an update is pending; otherwise mTvVersion shows the current
     * version name instead.
     */
    private ImageView mImVersion;
    private TextView mTvVersion;
    /**
     * Mirrors the "is_wifi" preference, while mCbWifiAuto mirrors "check_auto_upload"; both
     * default to true when unset.
     */
    private CheckBox mCbWifi;
    private CheckBox mCbWifiAuto;
    // 缓存大小
    private TextView mTvCache;
    /**
     * Loading dialog built in initView by the BaseActivity helper.
     */
    Dialog dialog;
    /**
     * Set only by checkVerision, which initView calls once, so the value is not refreshed on
     * onResume.
     */
    private boolean isNeedUpdate;
    /**
     * Absolute URLs after GetRoleHandler completes; null before a response arrives or when the
     * server sends none.
     */
    private String rankRoleUrl;
    private String scoreRoleUrl;
    /**
     * One listener serves both checkboxes and dispatches on the view id.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonview, boolean isCheck) {
            Log.d("dev=isWifi=", isCheck + "");
            switch (buttonview.getId()) {
                case R.id.cb_iswifi:
                    // Unchecking does not save at once: the dialog writes false on confirm, or
                    // re-checks the box and writes true on cancel.
                    if (!isCheck) {
                        final NiftyDialogBuilder iswifidialog = NiftyDialogBuilder.getInstance(SettingActivity.this);
                        iswifidialog
                                .withButton1Text("确定")
                                .withButton2Text("取消").withMessage("关闭仅在wifi上传，可能会消耗手机流量，确认关闭？")
                                .withEffect(Effectstype.RotateBottom).withDuration(200)
                                .setButton1Click(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        iswifidialog.dismiss();
                                        MainApplication.getInstance().getPrefs().edit().putBoolean("is_wifi",
                                                false).commit();
                                    }
                                }).setButton2Click(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // setChecked(true) re-enters this listener with isCheck true,
                                // whose else branch already writes true; the explicit put below
                                // stores the same value again.
                                mCbWifi.setChecked(true);
                                MainApplication.getInstance().getPrefs().edit().putBoolean("is_wifi", true)
                                        .commit();
                                iswifidialog.dismiss();
                            }
                        }).show();
                        // The event is logged as soon as the dialog opens, before the user chooses
                        // either button.
                        StatService.onEvent(SettingActivity.this,
                                BaiduEventConfig.getIdByLabel("系统设置-关闭wifi下上传选项"), "系统设置-关闭wifi下上传选项");
                    } else {
                        MainApplication.getInstance().getPrefs().edit().putBoolean("is_wifi", isCheck).commit();
                    }

                    break;
                case R.id.cb_wifiauto:
                    // Auto-upload has no confirmation step and writes the new state straight away.
                    MainApplication.getInstance().getPrefs().edit().putBoolean("check_auto_upload", isCheck).commit();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The request only assigns the URL fields or shows a toast, so it can be started before
        // the views are bound.
        GetRoleRequest();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "设置页面");

        // 获取缓存的大小
        new getCacheSizeTask().execute();

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "设置页面");
    }

    public void initView() {
        dialog = getLoadingDialog(this);
        mTvCache = (TextView) findViewById(R.id.tv_cache);
        mImVersion = (ImageView) findViewById(R.id.iv_verision);
        mImBack = (ImageView) findViewById(R.id.tv_mobileback);
        mTvVersion = (TextView) findViewById(R.id.txt_currentverision);
        mTvLogout = (TextView) findViewById(R.id.logout);
        mCbWifi = (CheckBox) findViewById(R.id.cb_iswifi);
        mCbWifiAuto = (CheckBox) findViewById(R.id.cb_wifiauto);
        mLlUpverision = (RelativeLayout) findViewById(R.id.upverision_view);
        mLlCleanCache = (RelativeLayout) findViewById(R.id.cleancache_view);
        mLlZoneview = (RelativeLayout) findViewById(R.id.zonerole_view);
        mLlScoreView = (RelativeLayout) findViewById(R.id.scorerole_view);
        mTvLogout = (TextView) findViewById(R.id.logout);
        mLlUpverision.setOnClickListener(this);
        mLlCleanCache.setOnClickListener(this);
        mTvLogout.setOnClickListener(this);
        mLlZoneview.setOnClickListener(this);
        mLlScoreView.setOnClickListener(this);
        mImBack.setOnClickListener(this);
        mCbWifi.setOnCheckedChangeListener(listener);
        mCbWifiAuto.setOnCheckedChangeListener(listener);
        // The listeners are attached before setChecked, so setChecked fires them whenever the
        // stored value differs from the box's current state; a stored false for "is_wifi"
        // therefore runs the confirm-dialog branch.
        LogBabyShow.d("wifi开关默认："
                + MainApplication.getInstance().getPrefs().getBoolean("is_wifi", true));
        mCbWifi.setChecked(MainApplication.getInstance().getPrefs().getBoolean("is_wifi", true));
        mCbWifiAuto.setChecked(MainApplication.getInstance().getPrefs().getBoolean("check_auto_upload", true));

        checkVerision();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.tv_mobileback:
                finish();
                break;
            // 版本更新
            case R.id.upverision_view:
                // Relies on the flag read by checkVerision when the screen was created.
                if (isNeedUpdate) {

                    // Created only for its side effects; the instance is not kept.
                    new BabeshowVersionUpdate(this, false);

                } else {
                    displayToast("已经是最新版本了哦");
                }

                break;
            // 清除缓存
            case R.id.cleancache_view:
                showCleanCacheDialog();
                break;

            case R.id.zonerole_view:
                // A null or empty URL makes the tap do nothing, which happens until GetRoleHandler
                // has filled the field.
                if (!TextUtils.isEmpty(rankRoleUrl)) {
                    Intent it = new Intent(this, TalkDetailActivity.class);
                    it.putExtra("fromMsg", true);
                    it.putExtra("targeturl", rankRoleUrl);
                    startActivity(it);
                }
                break;
            case R.id.scorerole_view:
                if (!TextUtils.isEmpty(scoreRoleUrl)) {
                    Intent intent = new Intent(SettingActivity.this, TalkDetailActivity.class);
                    intent.putExtra("fromMsg", true);
                    intent.putExtra("targeturl", scoreRoleUrl);
                    startActivity(intent);
                }

                break;


            // 注销
            case R.id.logout:
                showLogoutDialog();

                break;

            default:
                break;
        }

    }

    /**
     * On confirm, the pending upload list is cleared and the QQ session ends first when
     * "loginfrom" is "QQ". Then logout.do is requested. Local login state is cleared only later,
     * in LogoutDataHandler.
     */
    private void showLogoutDialog() {
        // nifty
        final NiftyDialogBuilder logoutdialog = NiftyDialogBuilder.getInstance(SettingActivity.this);
        logoutdialog
                .withButton1Text("确定")
                .withButton2Text("取消")
                .withMessage("确认注销吗?")
                .withEffect(Effectstype.RotateBottom)
                .withDuration(200)
                .setButton1Click(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logoutdialog.dismiss();

                        // This happens before the server answers, so the list is cleared even when
                        // the logout request then fails.
                        TaskList.resetList();

                        String loginfrom = MainApplication.getInstance().getPrefs().getString("loginfrom", "");

                        // QQ 登录的先注销 QQ
                        if ("QQ".equals(loginfrom)) {
                            QQIntegrated.logout();

                        }
                        NetClient.get(
                                MainApplication.getInstance().getConfig().host + "logout.do"
                                , null, new LogoutDataHandler());
                    }
                })
                .setButton2Click(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logoutdialog.dismiss();

                    }
                }).show();
    }

    /**
     * For example, a stored true shows the update icon and hides the text, while false or an unset
     * key shows "当前版本：" followed by the app's version name.
     */
    private void checkVerision() {
        isNeedUpdate = MainApplication.getInstance().getPrefs().getBoolean("babeshowversion_updateisUpdate", false);

        if (isNeedUpdate) {
            mImVersion.setVisibility(View.VISIBLE);
            mTvVersion.setVisibility(View.GONE);
        } else {
            mImVersion.setVisibility(View.GONE);
            mTvVersion.setText("当前版本："+FunctionUtil.getCurrentAppVersionName(this));
            mTvVersion.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Confirming logs an analytics event and starts cleanCache; cancelling only closes the dialog.
     */
    private void showCleanCacheDialog() {
        // nifty
        final NiftyDialogBuilder cleanCachedialog = NiftyDialogBuilder.getInstance(SettingActivity.this);
        cleanCachedialog
                .withButton1Text("确定")
                .withButton2Text("取消")
                .withMessage("确认清空缓存吗?")
                .withEffect(Effectstype.RotateBottom)
                .withDuration(200)
                .setButton1Click(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(SettingActivity.this,
                                BaiduEventConfig.getIdByLabel("系统设置-清理缓存"), "系统设置-清理缓存");
                        cleanCachedialog.dismiss();
                        new cleanCache().execute();
                    }
                }).setButton2Click(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cleanCachedialog.dismiss();
            }
        });
        cleanCachedialog.show();
    }

    /**
     * Fetches the "circle" sysconfig; the same URL string is used as the cache key in
     * GetRoleHandler.
     */
    private  void  GetRoleRequest()
    {
        NetClient.get(MainApplication.getInstance().getConfig().host +"sysconfig/getSysconfig/"+"circle", null,
                new GetRoleHandler());
    }
    /**
     * Parses the reply, stores the raw body in getmCache, and fills both rule URLs. On failure it
     * replays the last cached body through onSuccess.
     */
    private final class GetRoleHandler extends CustomHttpResponseHandler<SysconfigBean> {

        @Override
        public void onSuccess(int statusCode, Header[] headers, SysconfigBean response) {
            if (statusCode == 200 && response !=null) {
                String ret = response.getRet();
                // Any ret other than "0" shows the server's msg and leaves the URLs unchanged.
                if (!"0".equals(ret)) {
                    String errorMsg = response.getMsg();
                    displayToast(errorMsg);

                } else {
                    if (response.getData()!=null) {
                        rankRoleUrl = response.getData().getCircle_rank();
                        scoreRoleUrl = response.getData().getCircle_point();

                        // 相对地址补全为完整地址
                        if(!TextUtils.isEmpty(rankRoleUrl))
                        {try {
                            // Relative paths get the host prefix. For example, "rank.html" becomes
                            // host + "wap/topic/rank.html", while any value starting with "http",
                            // including "https", is kept as is.
                            if(!rankRoleUrl.startsWith("http")) {
                                StringBuffer urlBuilder = new StringBuffer();
                                urlBuilder.append(MainApplication.getInstance().getConfig().host)
                                        .append("wap/topic/").append(rankRoleUrl);
                                rankRoleUrl = urlBuilder.toString();
                            }
                        } catch (Exception e) {

                        }
                        }

                        if(!TextUtils.isEmpty(scoreRoleUrl))
                        {

                            try {
                                if(!scoreRoleUrl.startsWith("http")) {
                                    StringBuffer urlBuilder = new StringBuffer();
                                    urlBuilder.append(MainApplication.getInstance().getConfig().host)
                                            .append("wap/topic/").append(scoreRoleUrl);
                                    scoreRoleUrl = urlBuilder.toString();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                }

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            LogBabyShow.d(TAG+"onFailure"+" GetRoleHandler= "+errorResponse);
            // 请求失败时使用缓存的配置
            String src  = getmCache().getAsString(MainApplication.getInstance().getConfig().host +"sysconfig/getSysconfig/"+"circle");
            if (src != null) {
                // Passing null headers works here because onSuccess does not read them; parseJson
                // also writes the same body back to the cache.
                onSuccess(200, null, parseJson(src));
            }
        }

        @Override
        public SysconfigBean parseJson(String src) {
            // The raw body is cached before parsing, so a body that Gson cannot parse is still
            // what onFailure later replays.
            getmCache().put(MainApplication.getInstance().getConfig().host +"sysconfig/getSysconfig/"+"circle", src);
            LogBabyShow.d(TAG+"parseJson"+" GetRoleHandler= "+src);
            SysconfigBean bean = null;
            try {
                Gson gson=new Gson();
                bean = gson.fromJson(src, SysconfigBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
                // Returns null when the body is malformed, and onSuccess then skips everything.
                return bean;

        }
    }


    /**
     * On ret "0" it tears down the local session and opens login; any other ret shows the server
     * message and keeps the user signed in.
     */
    private final class LogoutDataHandler extends CustomHttpResponseHandler<Basebean> {
        @Override
        public void onSuccess(int statusCode, Header[] headers, Basebean response) {
            if (statusCode == 200 && response !=null) {
                LogBabyShow.d(TAG+"LogoutDataHandler onSuccess");
                String errorMsg = response.getMsg();
                String ret = response.getRet();

                if ("0".equals(ret)) {
                    // 成功注销

                    MainApplication.getInstance().getPrefs().edit().putString("lastfamilyId",
                            MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId()).commit();

                    // The last family id is saved above, before the current user is replaced with
                    // an empty User below.
                    Intent in = new Intent(SettingActivity.this, LoginActivity.class);
                    User us = new User();
                    MainApplication.getInstance().setUser(us);

                    startActivity(in);

                    // Marks the family as quit and stops GetNewMsgService so it does not keep
                    // polling for the signed-out user.
                    MainApplication.getInstance().setQuitFamily(true);
                    Intent intent = new Intent(SettingActivity.this, GetNewMsgService.class);

                    stopService(intent);

                    //退出登录 压站消息标示 置为false
                    MainApplication.getInstance().putBoolean("unJoinFamilySuccess", false);

                    // Broadcast with action "broadcast_close_homeactivity"; this screen then
                    // finishes itself, leaving LoginActivity in front.
                    Intent exitIntent = new Intent();
                    exitIntent.setAction("broadcast_close_homeactivity");
                    sendBroadcast(exitIntent);
                    finish();

                } else {
                    displayToast(errorMsg);

                }


            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            LogBabyShow.d(TAG+"LogoutDataHandler onFailure");
        }

        @Override
        public Basebean parseJson(String src) {
            LogBabyShow.d(TAG+"Logout parseJson=="+src);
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


    /**
     * Clears the image loader's disk cache, the WebView cookies and the WebView cache off the main
     * thread. Afterwards it sets the label to "0MB" without measuring again.
     */
    private class cleanCache extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ImageLoader.getInstance().getDiskCache().clear();
            // 清除各种缓存
            RedBabyCookieManager.clearCookie(SettingActivity.this);
            RedBabyWebView.clearWebViewCache(SettingActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mTvCache.setText("0MB");
            displayToast("缓存数据已清空");
            super.onPostExecute(result);
        }
    }

    /**
     * Adds the sizes of the image disk cache directory and the app_webview/Cookies and
     * app_webview/Cache folders under /data/data/<package>, then formats the total.
     */
    private class getCacheSizeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            File cacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
            String formatSize = "";
            String cookieDirPath = "/data/data/"+
                    MainApplication.getInstance().getApplicationContext().getPackageName() + "/app_webview/Cookies";
            String cacheDirPath = "/data/data/" + MainApplication.getInstance().getApplicationContext().getPackageName() +
                    "/app_webview/Cache";
            try {
                long sizes = 0;
                sizes = FileUtils.getFolderSize(cacheDir);
                // If any step throws, formatSize stays "" and onPostExecute shows "0MB",
                // discarding the partial sum.
                sizes = FileUtils.getFolderSize(new File(cookieDirPath)) + sizes;
                sizes = FileUtils.getFolderSize(new File(cacheDirPath)) + sizes;
                formatSize = FileUtils.getFormatSize(sizes);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return formatSize;
        }

        @Override
        protected void onPostExecute(String result) {

            if (TextUtils.isEmpty(result))
                mTvCache.setText("0MB");
            else {
                mTvCache.setText(result);

            }

            super.onPostExecute(result);
        }
    }
}
