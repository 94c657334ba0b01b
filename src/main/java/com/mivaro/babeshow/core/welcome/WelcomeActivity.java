/*
 * Runs the launch screen. It shows either a server-supplied advert or a locally cached splash
 * picture, then decides where the user goes next. onCreate schedules a handler message two seconds
 * ahead: DELAYLOAD_AD leads to LoadAds, and GO_HOME requests version info, or reads the cached
 * family list when offline, and sets the first-run guide flags. The version response raises the
 * pref_run_time counter and then either opens GuideActivity or runs autoLogin. autoLogin's account
 * request chains into the family-list request and processData, which picks HomeActivity,
 * SelectFamilyActivity, AddBabyActivity, LoginActivity or the push-message target. Tapping the
 * advert hands control to skipPage until an EventBus event posts GO_HOME again.
 */
package com.mivaro.babeshow.core.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.Message.MyMessageActivity;
import com.mivaro.babeshow.core.Message.PraiseMessageActivity;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyinfo.activity.SelectFamilyActivity;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.SaleActivity;
import com.mivaro.babeshow.core.home.model.AccountInfo;
import com.mivaro.babeshow.core.home.model.ReadMessage;
import com.mivaro.babeshow.core.mine.CallCenterActivity;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.core.talk.ActivityTalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.core.welcome.model.BootLoaderBean;
import com.mivaro.babeshow.core.welcome.model.BootLoaderWrap;
import com.mivaro.babeshow.core.welcome.model.VersionInfo;
import com.mivaro.babeshow.loginnetwork.ExceptionHandler;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.TaskExecutor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

/**
 * Serves as the ExceptionHandler through handleException. The fields below are shared between the
 * handler, image-loading and network callbacks, and isFromSystem and pushMsgBundle steer where
 * routing ends.
 */
public class WelcomeActivity extends BeforeHomeActivity implements ExceptionHandler {
    private String TAG = "WelcomeActivity===";
    /**
     * Read once in onCreate from the isfromSysMsg extra. When true, the branches that would open
     * the plain home screen call startPushMsgLogic instead; onNewIntent does not refresh it.
     */
    private boolean isFromSystem;
    private ImageView splash;
    private RelativeLayout rl_welcome;
    /**
     * Built by getDirectionActivity and attached only to the HomeActivity intents on the offline
     * path of VersionRequest; it stays null until getDirectionActivity runs.
     */
    private Bundle pushMsgBundle;
    /**
     * Handler message codes. GO_HOME starts the version check and routing, and an arg1 of 1 means
     * the advert is already drawn, so splashFlash is skipped. DELAYLOAD_AD triggers LoadAds, and
     * REQUEST_CODE_BOOT is the request code for each screen skipPage opens.
     */
    private final int GO_HOME = 100;
    private final int REQUEST_CODE_BOOT = 101;
    private final int DELAYLOAD_AD=102;
    //推送消息类型
    String sysmsgtype;
    //推送消息地址
    String sysmsgurl;
    //推送消息id
    String sysmsgid;
    public Vibrator mVibrator;

    private Button btnShare = null;
    private TextView tv_splash_text = null;
    /**
     * One entry picked at random in onCreate from the cached splash list. splashFlash and
     * mShareWXRunnable use it as the ImageLoader disk-cache key and look up an empty key when it
     * is null.
     */
    private String mSplashPicCachePath = null;

    /**
     * Shared by splashFlash, which fills it from animatorList when loading starts, and by the
     * advert failure path. Both start it before adding an end listener that hides the share button
     * and caption.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    /**
     * A field rather than a local, so animators added by an earlier splashFlash call stay in the
     * list and are passed to playTogether again with the new ones.
     */
    ArrayList<Animator> animatorList = new ArrayList<Animator>();

    /**
     * Caches in memory and on disk and applies EXIF orientation; welcome_pic is shown while
     * loading, after a failure and for an empty URI.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .showImageOnFail(R.drawable.welcome_pic).showImageOnLoading(R.drawable.welcome_pic)
            .showImageForEmptyUri(R.drawable.welcome_pic).build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Push-notification launches set this extra; the default false marks a normal launch.
        isFromSystem = getIntent().getBooleanExtra("isfromSysMsg",false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        LogBabyShow.i("屏幕分辨率：" + dm.widthPixels + "*" + dm.heightPixels + " density " + dm.density + " " + dm.densityDpi);
        LogBabyShow.i("getTelphoneManufacturer=" + FunctionUtil.getTelphoneManufacturer(WelcomeActivity.this));
        LogBabyShow.i("getTelphoneModels=" + FunctionUtil.getTelphoneModels(WelcomeActivity.this));
        LogBabyShow.i("getTelphoneSysVersion=" + FunctionUtil.getTelphoneSysVersion(WelcomeActivity.this));
        int height = dm.heightPixels;
        // The pixel size is stored on MainApplication so other code can read it from there.
        MainApplication.getInstance().setScreenWidth(width);
        MainApplication.getInstance().setScreenHight(height);
        rl_welcome = (RelativeLayout) findViewById(R.id.rl_welcome);
        splash = (ImageView) findViewById(R.id.splash_image);
        splash.setEnabled(false);

        btnShare = (Button)findViewById(R.id.btn_splash_share);
        // The click only hands mShareWXRunnable to TaskExecutor; bitmap decoding and composing
        // happen inside the runnable.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskExecutor.executeTask(mShareWXRunnable);
            }
        });
        tv_splash_text = (TextView)findViewById(R.id.tv_splash_text);
        // The cache holds the saved splash paths as one string. The separator is passed as the
        // escaped regex "\\$" because '$' is a regex metacharacter. With three entries, nextInt(3)
        // yields 0, 1 or 2, so each launch may show a different picture; a missing cache entry
        // leaves mSplashPicCachePath null.
        final String mSplashPicCacheListStr = mCache.getAsString("saveSplashPicture");
        // Registered here and unregistered in onDestroy, so onEventMainThread can resume routing
        // after an advert target sends WelcomeToHomeEvent.
        EventBus.getDefault().register(this);
        if(mSplashPicCacheListStr != null){
            String[] listArray = FunctionUtil.StringAnalyTical(mSplashPicCacheListStr,"\\$");
            if(listArray != null){
                Random random = new Random();
                mSplashPicCachePath = listArray[random.nextInt(listArray.length)];
            }
        }
        // Everything after this point is driven by handler messages posted 2000 ms later.
        LoginTask(2000);
    }
    /**
     * Chooses between showing an advert and going straight to routing. pref_run_time defaults to 1
     * and is raised only by the version response, so a value of 2 or more means an earlier launch
     * got that far. Example: a first launch reads 1, blanks lastlogintoken and posts GO_HOME after
     * times ms; a later online launch reads 3 and posts DELAYLOAD_AD instead.
     */
    private void LoginTask(int times){
        int runTime = MainApplication.getInstance().getPrefs().getInt("pref_run_time",1);
        if(FunctionUtil.isConnect(getBaseContext())&&runTime>=2) {
            handler.sendEmptyMessageDelayed(DELAYLOAD_AD, times);
        }else {
            if(runTime<2) {
                // autoLogin treats an empty token as logged out, so it cannot reuse a stale one.
                MainApplication.getInstance().getPrefs().edit().putString("lastlogintoken","").commit();
            }
            handler.sendEmptyMessageDelayed(GO_HOME, times);
        }
    }

    /**
     * Requests the boot advert (adType 3) and uses only the first data entry. The advert is shown
     * only when ret is "0", FunctionUtil.isVersionHigh accepts its androidVersion against the
     * app's version name, and picPath is non-empty. Every other outcome in onSuccess posts GO_HOME
     * at once so routing is not held up.
     */
    private void LoadAds() {
        RequestParams params = new RequestParams();
        params.put("adType", 3);
        NetClient.doBootLoader(MainApplication.getInstance().getConfig().host+"ad/getAdV2",params, new CustomHttpResponseHandler<BootLoaderWrap>() {
            @Override
            public BootLoaderWrap parseJson(String src) {
                LogBabyShow.d("welcome ads="+ src);
                BootLoaderWrap babyShow ;
                try {

                    Gson gson = new Gson();
                    babyShow = gson.fromJson(src, BootLoaderWrap.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    babyShow = null;
                }
                return babyShow;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final BootLoaderWrap response) {
                if (statusCode == 200) {
                    if (null != response) {
                        LogBabyShow.d("getFamilyList==response.getRet()" + response.getRet());
                        if (response.getRet().equals("0")) {
                            if((response.getData() != null) && (response.getData().size() > 0)) {
                                final BootLoaderBean bootLoaderBean = response.getData().get(0);
                                String appVersion = FunctionUtil.getCurrentAppVersionName(WelcomeActivity.this);
                                LogBabyShow.d("appVersioncode======" + appVersion);
                                if(FunctionUtil.isVersionHigh(bootLoaderBean.getAndroidVersion(),appVersion)){
                                    if(!TextUtils.isEmpty(bootLoaderBean.getPicPath())){
                                        // The advert is drawn straight into the splash view; a
                                        // failed or cancelled load posts GO_HOME so the launch
                                        // still proceeds.
                                        ImageLoader.getInstance().displayImage(bootLoaderBean.getPicPath(), splash, imageOptions, new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String s, View view) {

                                            }

                                            @Override
                                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                                handler.sendEmptyMessage(GO_HOME);
                                            }

                                            @Override
                                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                                // Tapping removes the pending delayed GO_HOME before
                                                // opening the advert target. Routing then waits
                                                // until onEventMainThread receives a
                                                // WelcomeToHomeEvent from SaleActivity.
                                                splash.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        handler.removeMessages(GO_HOME);
                                                        skipPage(bootLoaderBean.getUrl(), bootLoaderBean.getAdContent(), bootLoaderBean.getLogoUrl(), true);
                                                    }
                                                });
                                                // arg1 = 1 tells handleMessage that the advert
                                                // occupies the splash view, so splashFlash is not
                                                // drawn over it. The user has 2000 ms to tap before
                                                // routing starts.
                                                Message msg = new Message();
                                                msg.what = GO_HOME;
                                                msg.arg1 = 1;
                                                handler.sendMessageDelayed(msg, 2000);
                                            }

                                            @Override
                                            public void onLoadingCancelled(String s, View view) {
                                                handler.sendEmptyMessage(GO_HOME);
                                            }

                                        });
                                    }else{
                                        handler.sendEmptyMessage(GO_HOME);
                                    }
                                }else{
                                    handler.sendEmptyMessage(GO_HOME);
                                }
                            }else{
                                handler.sendEmptyMessage(GO_HOME);
                            }
                        }else{
                            handler.sendEmptyMessage(GO_HOME);
                        }
                    }else{
                        handler.sendEmptyMessage(GO_HOME);
                    }
                }else{
                    handler.sendEmptyMessage(GO_HOME);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
                // The shared set is started, and when it ends the layout background reverts to
                // welcome_pic and the share button and caption are hidden. The GO_HOME below
                // carries arg1 0, so handleMessage also runs splashFlash.
                animatorSet.start();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rl_welcome.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome_pic));
                        btnShare.setVisibility(View.GONE);
                        tv_splash_text.setVisibility(View.GONE);
                    }
                });
                handler.sendEmptyMessage(GO_HOME);

            }
        });
    }

    /**
     * Shows the cached splash picture, read as a file URI from ImageLoader's disk cache under
     * mSplashPicCachePath, and animates it. onLoadingStarted builds the animators and
     * onLoadingComplete starts the set, so the set is filled before it is started on this path.
     */
    private void splashFlash(){
        ImageLoader.getInstance().displayImage("file://" + ImageLoader.getInstance().getDiskCache().get(mSplashPicCachePath!=null?mSplashPicCachePath:"").getPath(), splash, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // zoom in slowly for 3s, then zoom out and fade within 0.5s
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                // Three keyframes are spread evenly over the duration, so over 3000 ms the scale
                // rises from 1.0 to 1.2 in the first 1500 ms and holds at 1.2 for the rest.
                ObjectAnimator animator_scalex1 = ObjectAnimator.ofFloat(splash, "ScaleX", 1.0f, 1.2f, 1.2f );

                animator_scalex1.setRepeatCount(0);
                animator_scalex1.setRepeatMode(ValueAnimator.RESTART);
                animator_scalex1.setStartDelay(0);
                animator_scalex1.setDuration(3000);
                animatorList.add(animator_scalex1);

                ObjectAnimator animator_scaley1 = ObjectAnimator.ofFloat(splash, "ScaleY", 1.0f, 1.2f, 1.2f  );

                animator_scaley1.setRepeatCount(0);
                animator_scaley1.setRepeatMode(ValueAnimator.RESTART);
                animator_scaley1.setStartDelay(0);
                animator_scaley1.setDuration(3000);
                animatorList.add(animator_scaley1);

                // A start delay of 3000 matches the first pair's duration, so this stage begins as
                // the first ends. Over 500 ms with keyframes at 0, 250 and 500 ms, the scale
                // reaches 10 at 250 ms and then holds, while alpha falls from 1 to 0 over the
                // whole 500 ms.
                ObjectAnimator animator_scalex2 = ObjectAnimator.ofFloat(splash, "ScaleX", 1.2f, 10, 10 );

                animator_scalex2.setRepeatCount(0);
                animator_scalex2.setRepeatMode(ValueAnimator.RESTART);
                animator_scalex2.setStartDelay(3000);
                animator_scalex2.setDuration(500);
                animatorList.add(animator_scalex2);
                ObjectAnimator animator_scaley2 = ObjectAnimator.ofFloat(splash, "ScaleY", 1.2f, 10, 10  );

                animator_scaley2.setRepeatCount(0);
                animator_scaley2.setRepeatMode(ValueAnimator.RESTART);
                animator_scaley2.setStartDelay(3000);
                animator_scaley2.setDuration(500);
                animatorList.add(animator_scaley2);
                ObjectAnimator animator_alpha = ObjectAnimator.ofFloat(splash, "Alpha", 1.0f,0 );

                animator_alpha.setRepeatCount(0);
                animator_alpha.setRepeatMode(ValueAnimator.RESTART);
                animator_alpha.setStartDelay(3000);
                animator_alpha.setDuration(500);
                animatorList.add(animator_alpha);

                // playTogether starts every entry at once; the two stages come only from the start
                // delays, and the whole set lasts 3500 ms.
                animatorSet.playTogether(animatorList);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // INVISIBLE hides the button but keeps its layout space.
                btnShare.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                tv_splash_text.setVisibility(View.VISIBLE);
                // The share button appears only when WeiXinIntegrated reports its app as
                // installed, because mShareWXRunnable shares through it.
                if(WeiXinIntegrated.getWxApi().isWXAppInstalled()) {
                    btnShare.setVisibility(View.VISIBLE);
                }
                // The end listener is added after start() but still fires, because the set ends
                // 3500 ms later. Exceptions from start are printed and the picture stays without
                // animation.
                try {
                    animatorSet.start();
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(btnShare!=null) {
                                btnShare.setVisibility(View.GONE);
                            }
                            if(tv_splash_text!=null) {
                                tv_splash_text.setVisibility(View.GONE);
                            }
                        }
                    });
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Results from the screens skipPage opens with REQUEST_CODE_BOOT are not acted on here;
     * routing resumes through WelcomeToHomeEvent instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created during field initialisation on the main thread, so messages are handled on the main
     * looper. onDestroy clears its queue so a delayed message cannot reach a destroyed activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    // Starts the version check or offline routing first; the rest of this case
                    // only writes preferences and does not navigate.
                    VersionRequest();
                    if(msg.arg1!=1) {
                        splashFlash();
                    }
                    //设置Guide
                    int i = MainApplication.getInstance().getPrefs().getInt("pref_run_time", 1);
                    if (i <= 1) {

                        MainApplication.getInstance().getPrefs().edit().putBoolean("guide", true).commit();
                        MainApplication.getInstance().getPrefs().edit().putBoolean("AlbumGuide", true).commit();
                        MainApplication.getInstance().getPrefs().edit().putBoolean("BabeshowGuide", true).commit();
                        MainApplication.getInstance().getPrefs().edit().putBoolean("MyGuide", true).commit();

                    } else {
                        MainApplication.getInstance().getPrefs().edit().putBoolean("guide", false).commit();

                    }

                    // A separate counter from pref_run_time. The first GO_HOME reads the default
                    // 1, removes lastlogintoken and stores 2, so this block runs once until
                    // preferences are cleared.
                    int j = MainApplication.getInstance().getPrefs().getInt("pref_first_open", 1);
                    if (j <= 1) {

                        MainApplication.getInstance().getPrefs().edit().remove("lastlogintoken").commit();
                        MainApplication.getInstance().putInt("pref_first_open", j + 1);
                        LogBabyShow.d("first coming");
                    }
                    break;
                // Posted by LoginTask when the device is connected and the run count is at least
                // 2.
                case DELAYLOAD_AD:
                    LoadAds();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * EventBus delivers methods named onEventMainThread on the main thread. Only an event whose
     * from value is "SaleActivity" resumes routing; events from other senders are ignored.
     */
    public void onEventMainThread(Event.WelcomeToHomeEvent event) {
        String msg = event.getFrom();
        if("SaleActivity".equals(msg)) {
            handler.sendEmptyMessage(GO_HOME);
        }
    }
    public void updateUI(int identity, Object date) {

    }
    /**
     * setIntent makes later getIntent calls, such as those in startPushMsgLogic, read the newest
     * extras, while isFromSystem keeps its onCreate value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // StatService pairs this with onPause through the same page name, so the two names must
        // stay identical.
        StatService.onResume("欢迎页面");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause("欢迎页面");
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Decides between the login screen and a token login. An empty or missing lastlogintoken opens
     * LoginActivity. Otherwise the token is set on the user object and getAccount.do is posted
     * with no parameters, and GetAccountDataHandler continues the chain.
     */
    private void autoLogin() {
        boolean isThirdLogin = MainApplication.getInstance().getPrefs().getBoolean("isThirdLogin", false);
        String lastToken = MainApplication.getInstance().getPrefs().getString("lastlogintoken", "");
        LogBabyShow.d(TAG + "autoLogin  lastToken=" + lastToken);
        if (TextUtils.isEmpty(lastToken)) {
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            MainApplication.getInstance().getUser_2().setToken(lastToken);

            NetClient.post(MainApplication.getInstance().getConfig().host + "account/getAccount.do", null, new GetAccountDataHandler());


        }

    }
    /**
     * Handles getAccount.do, the first step after a stored token is found. With ret "0" it copies
     * the account id, nickname, phone and icon onto the user and starts the family-list request;
     * any other ret opens LoginActivity. A non-200 status or a null body leads to no navigation
     * from this handler.
     */
    private final class GetAccountDataHandler extends CustomHttpResponseHandler<AccountInfo> {

        @Override
        public AccountInfo parseJson(String src) {
            LogBabyShow.d(TAG + "parseJson getAccount= " + src);
            AccountInfo account = null;
            try {

                Gson gson = new Gson();
                account = gson.fromJson(src, AccountInfo.class);

            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure already opens LoginActivity here, and null is returned to
                // onSuccess.
                startToLoginActivity();

            }
            return account;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, AccountInfo response) {
            LogBabyShow.d(TAG + "onSuccess getAccount= ");
            if (statusCode == 200) {
                if (null != response) {

                    String msg = response.getMsg();
                    String ret1 = response.getRet();

                    if ("0".equals(ret1)) {
                        String userId = response.getData().getAccountId();
                        String nickname = response.getData().getNickName();
                        String phoneNum = response.getData().getPhoneNo();
                        String iconurl = response.getData().getIconUrl();
                        MainApplication.getInstance().getUser_2().setId(userId);
                        // An empty nickname leaves any name already on the user unchanged.
                        if (TextUtils.isEmpty(nickname)) {
                            LogBabyShow.d(TAG + "GetAccount==nickname=null");
                        } else {
                            MainApplication.getInstance().getUser_2().setName(nickname);

                        }


                    // The family-list request goes out before phone and icon are stored;
                    // GetFamilyListHandler and processData pick the next screen.
                    NetClient.get(MainApplication.getInstance().getConfig().host + "family/getFamilyList.do", null, new GetFamilyListHandler());




                        MainApplication.getInstance().getUser_2().setPhoneNum(phoneNum);
                        MainApplication.getInstance().getUser_2().setIconUrl(iconurl);

                        // A successful token login records that the session is not a third-party
                        // login.
                        MainApplication.getInstance().getPrefs().edit().putBoolean("isThirdLogin", false).commit();

                    } else {
                        Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(it);
                        finish();
                    }


                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            startToLoginActivity();
        }


    }

    /**
     * Handles family/getFamilyList.do. The raw body is cached under the request URL, which is the
     * same key that onFailure here and VersionRequest's offline path read, so the last stored list
     * lets the app route without a network.
     */
    private final class GetFamilyListHandler extends CustomHttpResponseHandler<Familylist> {

        @Override
        public Familylist parseJson(String src) {
            LogBabyShow.d(TAG + "parseJson getFamilyList= " + src);
            ACache mCache = BaseActivity.getmCache();
            // The text is cached before parsing, so it is stored even when Gson then fails to
            // parse it.
            mCache.put(MainApplication.getInstance().getConfig().host + "family/getFamilyList.do", src);
            Familylist familyList = null;
            try {

                Gson gson = new Gson();
                familyList = gson.fromJson(src, Familylist.class);

            } catch (Exception e) {
                e.printStackTrace();
                startToLoginActivity();
            }
            return familyList;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              Familylist response) {
            LogBabyShow.d(TAG + "onSuccess getFamilyList= " + response);
            // -1 marks data read from the local cache after a failed request
            if (statusCode == 200 || statusCode == -1) {
                // Both branches call processData with the same response; the -1 branch differs
                // only in its log line.
                if (statusCode == -1 && null != response) {
                    LogBabyShow.d("getFamilyList==from Acache");
                    processData(response);
                } else if (null != response) {
                    processData(response);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String errorResponse) {
            LogBabyShow.d("获取家庭列表失败");
            ACache mCache = BaseActivity.getmCache();
            String src = mCache.getAsString(MainApplication.getInstance().getConfig().host + "family/getFamilyList.do");
            if (src != null) {
                // With no network response, the cached body is replayed through onSuccess() with
                // status -1. If nothing is cached, LoginActivity opens.
                onSuccess(-1, null, parseJson(src));
                // Returning stops the cached replay from also opening LoginActivity below.
                return;

            }
            startToLoginActivity();
        }

    }
    /**
     * Picks the screen once a family list arrives and finishes this activity in every branch. A
     * ret other than "0" opens LoginActivity, and an empty or missing list opens AddBabyActivity.
     * A single family becomes current and opens HomeActivity, or the push target when isFromSystem
     * is set.
     */
    private void processData(Familylist response) {
        String ret = response.getRet();
        String msg = response.getMsg();

        if ("0".equals(ret)) {
            LogBabyShow.d(TAG + "onSuccess getFamilyList= 1");
            List<FamilylistBean> familyList = response.getData();
            String userId = MainApplication.getInstance().getUser_2().getId();
            // A null list counts as size 0 and falls to the AddBabyActivity branch.
            int familylistsize = familyList != null ? familyList.size() : 0;
            LogBabyShow.d(TAG + "familyList size=" + familylistsize);
            LogBabyShow.d(TAG + "familyList userId=" + userId);
            if (familyList != null && familylistsize > 0) {
                LogBabyShow.d(TAG + "familyList 11size=" + familyList.size());
                MainApplication.getInstance().getUser_2().setFamilyList(familyList);
                if (familylistsize == 1) {

                    MainApplication.getInstance().getUser_2().setCurrentFamily(familyList.get(0));
                    if(isFromSystem) {
                        startPushMsgLogic();
                        finish();
                    }else {
                        Intent it = new Intent(WelcomeActivity.this, HomeActivity.class);
                        startActivity(it);
                        finish();
                    }

                } else {

                    // With several families, the one whose familyId equals the saved lastfamilyId
                    // becomes current. Example: three families whose second matches make the
                    // second current and open HomeActivity. No match opens SelectFamilyActivity,
                    // or the push target on a push launch.
                    String lastFamilyId = MainApplication.getInstance().getPrefs().getString("lastfamilyId", "");

                    if (!TextUtils.isEmpty(lastFamilyId)) {
                        boolean isLastfamily = false;
                        for (FamilylistBean bean : familyList) {
                            LogBabyShow.d(TAG + "familyList for  userId=" + bean.getCreatorId());
                            if (lastFamilyId.equals(bean.getFamilyId())) {
                                isLastfamily = true;
                                MainApplication.getInstance().getUser_2().setCurrentFamily(bean);
                                break;
                            }
                        }
                        if (isLastfamily) {
                            if(isFromSystem) {
                                startPushMsgLogic();
                            }else {
                                Intent it = new Intent(WelcomeActivity.this, HomeActivity.class);
                                startActivity(it);
                            }

                        } else {
                            if(isFromSystem) {
                                startPushMsgLogic();
                            }else {
                                Intent it = new Intent(WelcomeActivity.this, SelectFamilyActivity.class);
                                startActivity(it);
                            }
                        }
                        finish();
                        return;

                    }

                    // No saved family id opens SelectFamilyActivity, even on a push launch.
                    Intent it = new Intent(WelcomeActivity.this, SelectFamilyActivity.class);
                    startActivity(it);
                    finish();

                }
            }
            else {
                Intent it = new Intent(WelcomeActivity.this, AddBabyActivity.class);
                // actionType is stored as "addFamily" in preferences for the screen being opened.
                MainApplication.getInstance().getPrefs().edit().putString("actionType", "addFamily").commit();
                startActivity(it);
                finish();
            }

        } else {
            Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(it);
            finish();
        }

    }
    /**
     * Runs on each GO_HOME. Online, it requests version info and the response leads to the guide
     * or to autoLogin. Offline, it routes from the cached family list without a token check, and
     * an empty cache shows network_setting and opens LoginActivity. Offline launches skip
     * GetNewVersionDataHandler, so pref_run_time is not raised.
     */
    private void VersionRequest() {
        if (FunctionUtil.isActiveNetwork(this)) {
            getNewVersion();
        } else {
            ACache mcache = BaseActivity.getmCache();
            String jstr = mcache.getAsString(MainApplication.getInstance().getConfig().host + "family/getFamilyList.do");
            if (TextUtils.isEmpty(jstr)) {
                displayToast(getString(R.string.network_setting));
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                try {

                    Gson gson = new Gson();
                    // Makes the same choice as processData, except that ret is not checked and
                    // HomeActivity receives pushMsgBundle. A saved family id that matches nothing
                    // opens SelectFamilyActivity even on a push launch, and any exception, such as
                    // malformed cached JSON, opens LoginActivity.
                    Familylist familybean = gson.fromJson(jstr, Familylist.class);
                    List<FamilylistBean> familyList = familybean.getData();
                    if (familyList != null && familyList.size() > 0) {
                        LogBabyShow.d(TAG + "familyList 11size=" + familybean.getData().size());
                        MainApplication.getInstance().getUser_2().setFamilyList(familyList);

                        if (familyList.size() == 1) {

                            MainApplication.getInstance().getUser_2().setCurrentFamily(familyList.get(0));
                            if(isFromSystem) {
                                startPushMsgLogic();
                                finish();
                            }else {
                                Intent it = new Intent(WelcomeActivity.this, HomeActivity.class);
                                it.putExtra("pushMsgBundle", pushMsgBundle);
                                startActivity(it);
                                finish();
                            }
                        } else {

                            String lastFamilyId = MainApplication.getInstance().getPrefs().getString("lastfamilyId", "");

                            if (!TextUtils.isEmpty(lastFamilyId)) {
                                boolean isLastfamily = false;
                                for (FamilylistBean bean : familyList) {
                                    LogBabyShow.d(TAG + "familyList for  userId=" + bean.getCreatorId());
                                    if (lastFamilyId.equals(bean.getFamilyId())) {
                                        isLastfamily = true;
                                        MainApplication.getInstance().getUser_2().setCurrentFamily(bean);
                                        break;
                                    }
                                }
                                if (isLastfamily) {
                                    if(isFromSystem) {
                                        startPushMsgLogic();
                                    }else {
                                        Intent it = new Intent(WelcomeActivity.this, HomeActivity.class);
                                        it.putExtra("pushMsgBundle", pushMsgBundle);
                                        startActivity(it);
                                    }
                                } else {
                                    Intent it = new Intent(WelcomeActivity.this, SelectFamilyActivity.class);
                                    startActivity(it);
                                }
                                finish();
                                return;

                            }

                            Intent it = new Intent(WelcomeActivity.this, SelectFamilyActivity.class);
                            startActivity(it);
                            finish();

                        }

                    } else {
                        Intent it = new Intent(WelcomeActivity.this, AddBabyActivity.class);
                        MainApplication.getInstance().getPrefs().edit().putString("actionType", "addFamily").commit();
                        startActivity(it);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    startToLoginActivity();

                }
            }

        }
    }

    /**
     * Called through the ExceptionHandler interface; runOnUiThread makes the navigation run on the
     * UI thread whichever thread reports the exception.
     */
    @Override
    public void handleException(int _identity, Exception e) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                startToLoginActivity();
            }
        });

    }

    /**
     * Handles version/getVersion.do. On status 200 with a body, a ret of "0" stores seven update
     * fields in preferences; either way pref_run_time is then raised and routing continues.
     * Example: a fresh install reads 1, stores 2 and opens GuideActivity; the next launch reads 2,
     * stores 3 and calls autoLogin.
     */
    private final class GetNewVersionDataHandler extends CustomHttpResponseHandler<VersionInfo> {
        @Override
        public VersionInfo parseJson(String src) {
            LogBabyShow.d(TAG + "parseJson GetNewVersionDataHandler= " + src);
            VersionInfo src1 = null;
            try {

                Gson gson = new Gson();
                src1 = gson.fromJson(src, VersionInfo.class);

            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure opens LoginActivity here and returns null.
                startToLoginActivity();

            }
            return src1;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, VersionInfo response) {
            LogBabyShow.d(TAG + "onSuccess GetNewVersionDataHandler= ");
            // A non-200 status or a null body leaves the run count unchanged and navigates nowhere
            // from this handler.
            if (statusCode == 200  && response!= null) {
                String msg = response.getMsg();
                String ret1 = response.getRet();


                if ("0".equals(ret1)) {
                    // Each key is written with its own edit and commit.
                    MainApplication.getInstance().getPrefs().edit().putString("babeshowversion_updateversionNo", response.getData().getVersionNo()).commit();
                    MainApplication.getInstance().getPrefs().edit().putString("babeshowversion_updateversionName", response.getData().getVersionName()).commit();
                    MainApplication.getInstance().getPrefs().edit().putString("babeshowversion_updateversionDesc", response.getData().getVersionDesc()).commit();
                    MainApplication.getInstance().getPrefs().edit().putString("babeshowversion_updateversionType", response.getData().getVersionType()).commit();
                    MainApplication.getInstance().getPrefs().edit().putString("babeshowversion_updateversionUrl", response.getData().getVersionUrl()).commit();
                    MainApplication.getInstance().getPrefs().edit().putBoolean("babeshowversion_updateversionForce", response.getData().isVersionForce()).commit();
                    MainApplication.getInstance().getPrefs().edit().putBoolean("babeshowversion_updateisUpdate", response.getData().isUpdate()).commit();

                } else {
                    LogBabyShow.e(TAG, "请求版本信息失败："+msg);
                }
                int runTime = MainApplication.getInstance().getPrefs().getInt("pref_run_time", 1);
                MainApplication.getInstance().putInt("pref_run_time", runTime + 1);
                if (runTime <= 1) {
                    Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                    WelcomeActivity.this.startActivity(intent);
                    finish();
                } else {
                    autoLogin();
                }


            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            startToLoginActivity();

        }


    }


    /**
     * Sends the device type, app version name, OS version and device model as request parameters;
     * GetNewVersionDataHandler handles the reply.
     */
    private void getNewVersion() {
        RequestParams params = new RequestParams();
        params.put("deviceType", "android");
        LogBabyShow.d("deviceType=" + "android");
        params.put("appVersion", FunctionUtil.getCurrentAppVersionName(this));
        LogBabyShow.d("appVersion=" + FunctionUtil.getCurrentAppVersionName(this));
        params.put("osVersion", FunctionUtil.getTelphoneSysVersion(this));
        LogBabyShow.d("osVersion=" + FunctionUtil.getTelphoneSysVersion(this));
        params.put("deviceMode", FunctionUtil.getTelphoneModels(this));
        LogBabyShow.d("deviceMode=" + FunctionUtil.getTelphoneModels(this));


        NetClient.get(MainApplication.getInstance().getConfig().host + "version/getVersion.do?", params, new GetNewVersionDataHandler());
    }

    /**
     * Common fallback: shows net_error, opens LoginActivity and finishes so this screen leaves the
     * back stack.
     */
    private void startToLoginActivity() {
        displayToast(R.string.net_error);
        Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
        startActivity(it);
        finish();
    }



    /**
     * Reads the push extras from the current intent, marks the message read and opens its target.
     * The read id is id#type, so id 42 with type 3 sends "42#3" and opens MyMessageActivity. Each
     * dedicated target receives the three extras plus fromSysMsg true, and the callers finish this
     * activity afterwards.
     */
    private void startPushMsgLogic(){
        sysmsgtype = getIntent().getStringExtra("sysmsgtype");
        sysmsgurl = getIntent().getStringExtra("sysmsgurl");
        sysmsgid = getIntent().getStringExtra("sysmsgid");

        if(isFromSystem){
            readMsgRequest(sysmsgid + "#" + sysmsgtype);

            LogBabyShow.d("======sysmsgtype=" + sysmsgtype);
            // Push types 1, 3, 4 and 7 open the message list, and 2, 6, 8 and 9 open the praise
            // list. Type 11 opens the call centre. Any other type opens HomeActivity.
            if (("1".equals(sysmsgtype))||("3".equals(sysmsgtype))||("7".equals(sysmsgtype))||("4".equals(sysmsgtype))) {
                Intent intent = new Intent(this, MyMessageActivity.class);
                intent.putExtra("sysmsgid",sysmsgid);
                intent.putExtra("sysmsgtype",sysmsgtype);
                intent.putExtra("sysmsgurl",sysmsgurl);
                intent.putExtra("fromSysMsg", true);

                startActivity(intent);

            }else if(("2".equals(sysmsgtype))||("6".equals(sysmsgtype))||("8".equals(sysmsgtype))||("9".equals(sysmsgtype))) {
                LogBabyShow.d("======2");
                Intent intent = new Intent(this, PraiseMessageActivity.class);
                intent.putExtra("sysmsgid",sysmsgid);
                intent.putExtra("sysmsgtype",sysmsgtype);
                intent.putExtra("sysmsgurl",sysmsgurl);
                intent.putExtra("fromSysMsg", true);

                startActivity(intent);
            }else if("11".equals(sysmsgtype)) {
                Intent intent = new Intent(this, CallCenterActivity.class);
                intent.putExtra("sysmsgid",sysmsgid);
                intent.putExtra("sysmsgtype",sysmsgtype);
                intent.putExtra("sysmsgurl",sysmsgurl);
                intent.putExtra("fromSysMsg", true);

                startActivity(intent);
            }else {
                // A missing type (null) also lands here, and HomeActivity opens without extras.
                startActivity(new Intent(this, HomeActivity.class));
            }
        }
    }

    /**
     * Fills pushMsgBundle from a push payload map; a missing key is stored as a null string.
     * shopCode is the text after the first "_" in adId, so "123_7_a" gives "7_a", and an adId
     * without "_" leaves it empty.
     */
    public  void  getDirectionActivity(HashMap<String, String> pushMsgMap) {
        String mAdTypeCode = pushMsgMap.get("adTypeCode");
        String mAdId = pushMsgMap.get("adId");
        String mShopCode = "";
        if (!TextUtils.isEmpty(mAdId) && mAdId.contains("_")) {
            mShopCode = mAdId.substring(mAdId.indexOf("_")+1);
        }
        String mActivityTitle = pushMsgMap.get("activityTitle");
        String activityPictureUrl = pushMsgMap.get("activityPictureUrl");
        String mActivityRule = pushMsgMap.get("activityRule");
        pushMsgBundle = new Bundle();
        pushMsgBundle.putString("adTypeCode", mAdTypeCode);
        pushMsgBundle.putString("adId", mAdId);
        pushMsgBundle.putString("shopCode", mShopCode);
        pushMsgBundle.putString("activityTitle", mActivityTitle);
        pushMsgBundle.putString("activityRule", mActivityRule);
        pushMsgBundle.putString("activityPictureUrl", activityPictureUrl);
        LogBabyShow.e(WelcomeActivity.this, "mAdId: "+mAdId+" mAdTypeCode: "+mAdTypeCode+" mActivityTitle: "+mActivityTitle+" activityPictureUrl: "+activityPictureUrl+" mActivityRule: "+mActivityRule+" mShopCode: "+mShopCode);

    }
    /**
     * The reply is only logged, and startPushMsgLogic opens its target without waiting for it.
     */
    private void readMsgRequest(String msgId) {
        RequestParams params = new RequestParams();
        params.add("msgIds", msgId);
        LogBabyShow.d(TAG + "readMsgRequest=msgIds= " + msgId);
        NetClient.post(MainApplication.getInstance().getConfig().host + "msg/readMsg.do?",
                params, new ReadMsgDataHandler());
    }

    /**
     * Logs the server's ret and msg and ignores failures, so a failed read mark does not change
     * navigation.
     */
    private final class ReadMsgDataHandler extends CustomHttpResponseHandler<ReadMessage> {

        @Override
        public ReadMessage parseJson(String src) {
            LogBabyShow.d(TAG + "parseJson ReadMessage= " + src);
            ReadMessage accountInfo = null;
            try {

                Gson gson = new Gson();
                accountInfo = gson.fromJson(src, ReadMessage.class);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return accountInfo;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, ReadMessage response) {
            LogBabyShow.d(TAG + "onSuccess getAccount= ");
            if (statusCode == 200) {
                if (null != response) {

                    String msg = response.getMsg();
                    String ret1 = response.getRet();

                    if ("0".equals(ret1)) {
                        LogBabyShow.d(TAG + "onSuccess readMsgRequest=成功 ");

                    } else {
                        LogBabyShow.d(TAG + "onSuccess readMsgRequest=错误 " + msg);
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {

        }

    }

    /**
     * Opens the target of an advert or message URL with REQUEST_CODE_BOOT. A URL starting with
     * "http", including "https", opens SaleActivity with the whole URL; otherwise the prefix
     * before the first "_" selects the screen. An empty URL or an empty target posts GO_HOME so
     * routing continues.
     */
    public void skipPage(String sysmsgurl,String adContent,String logourl,boolean fromAd){
        if (!TextUtils.isEmpty(sysmsgurl)) {
            if (sysmsgurl.startsWith("http")) {
                Intent it = new Intent(this, SaleActivity.class);
                it.putExtra("loadurl", sysmsgurl);
                startActivityForResult(it, REQUEST_CODE_BOOT);
            } else {
                // The target is everything after the first "_". For example, "topic_abc_def"
                // gives targeturl "abc_def". A prefix that matches no branch sends GO_HOME.
                String[] msgurls = sysmsgurl.split("_", 2);
                LogBabyShow.d("adurl str length===" + msgurls.length);
                if (msgurls.length > 1) {
                    // "outside" is the only prefix that also forwards adContent, logoUrl and
                    // fromAd to SaleActivity.
                    if ("outside".equals(msgurls[0])) {
                        if (!TextUtils.isEmpty(msgurls[1])) {
                            Intent it = new Intent(this, SaleActivity.class);
                            it.putExtra("loadurl", msgurls[1]);
                            it.putExtra("adContent",adContent);
                            it.putExtra("logoUrl",logourl);
                            it.putExtra("fromAd",fromAd);
                            startActivityForResult(it, REQUEST_CODE_BOOT);
                        } else {
                            handler.sendEmptyMessage(GO_HOME);
                        }
                    } else if ("reply".equals(msgurls[0])) {
                        if (!TextUtils.isEmpty(msgurls[1])) {
                            Intent it = new Intent(this, TalkCommentDetailActivity.class);
                            it.putExtra("fromMsg",true);
                            it.putExtra("targeturl", msgurls[1]);
                            startActivityForResult(it, REQUEST_CODE_BOOT);
                        } else {
                            handler.sendEmptyMessage(GO_HOME);
                        }
                    } else if ("topic".equals(msgurls[0])) {
                        if (!TextUtils.isEmpty(msgurls[1])) {
                            // A target containing "activity" anywhere, such as "topic_activity12"
                            // giving "activity12", opens ActivityTalkDetailActivity; other targets
                            // open TalkDetailActivity.
                            if(msgurls[1].contains("activity")) {
                                Intent it = new Intent(this, ActivityTalkDetailActivity.class);
                                it.putExtra("fromMsg", true);
                                it.putExtra("targeturl", msgurls[1]);
                                startActivityForResult(it, REQUEST_CODE_BOOT);
                            }else {
                                Intent it = new Intent(this, TalkDetailActivity.class);
                                it.putExtra("fromMsg", true);
                                it.putExtra("targeturl", msgurls[1]);
                                startActivityForResult(it, REQUEST_CODE_BOOT);
                            }

                        } else {
                            handler.sendEmptyMessage(GO_HOME);
                        }
                    } else if ("circle".equals(msgurls[0])) {
                        if (!TextUtils.isEmpty(msgurls[1])) {
                            Intent intent = new Intent();
                            intent.setClass(WelcomeActivity.this, TalklistActivity.class);
                            intent.putExtra("fromMsg", true);
                            intent.putExtra("targeturl", msgurls[1]);
                            startActivityForResult(intent, REQUEST_CODE_BOOT);
                        } else {
                            handler.sendEmptyMessage(GO_HOME);
                        }
                    }else {// "inside" or an unknown prefix
                        handler.sendEmptyMessage(GO_HOME);
                    }
                } else {
                    // A URL with no "_", such as "topic", splits into one part and posts GO_HOME.
                    handler.sendEmptyMessage(GO_HOME);
                }

            }
        } else {
            handler.sendEmptyMessage(GO_HOME);
        }
    }

    /**
     * Runs through TaskExecutor from the share button. It loads the chosen splash file from
     * ImageLoader's disk cache synchronously and passes it through three BitmapUtils steps. The
     * result is shared through WeiXinIntegrated only when it is non-null and not recycled; any
     * exception is printed and nothing is shared.
     */
    private Runnable mShareWXRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                Bitmap loadBitmap = ImageLoader.getInstance().loadImageSync("file://" +
                                    ImageLoader.getInstance().getDiskCache().get(mSplashPicCachePath!=null?mSplashPicCachePath:"").getPath());
                Bitmap pictureBitmap = BitmapUtils.composeSplashPicture(loadBitmap,MainApplication.getInstance());
                Bitmap shareBitmap = BitmapUtils.mergeBitmap(pictureBitmap,MainApplication.getInstance());
                shareBitmap = BitmapUtils.MatrixShareBitmap(shareBitmap,MainApplication.getInstance());
                if(shareBitmap != null) {
                    if (!shareBitmap.isRecycled()) {
                        WeiXinIntegrated.ShareSplashImageToWX(shareBitmap);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Unregistering and clearing the handler queue before super.onDestroy stops later events
        // and delayed GO_HOME or DELAYLOAD_AD messages from reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
