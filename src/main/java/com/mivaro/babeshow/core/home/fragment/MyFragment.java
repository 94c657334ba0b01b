/*
 * Builds the profile tab: a pull-to-zoom scroll view with a 16:9 header that shows the user's
 * avatar, nickname, score and level icon, above rows that each open another screen. The avatar and
 * name come from the shared user object on MainApplication. They are read once when the view is
 * built and again on every onResume, which also requests the account detail so
 * GetAccountDetailHandler can fill in the score and pick an icon from levimgs. The message and
 * feedback badge counts change through the public show/hide methods and through results from the
 * screens started with request codes 50 and 501. getFamilyListNow fetches the family list and
 * updates the current family on the shared user object; GetFamilyListHandler then opens the family
 * screen, the add-baby screen, or sends a "change_family" broadcast.
 */
package com.mivaro.babeshow.core.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Message.MyMessageActivity;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.family.activity.FamilyActivity;
import com.mivaro.babeshow.core.family.activity.ScanJoinActivity;
import com.mivaro.babeshow.core.family.fragment.MyFavoritePhotoActivity;
import com.mivaro.babeshow.core.family.fragment.MyUploadPhotoActivity;
import com.mivaro.babeshow.core.home.model.AccountDetail;
import com.mivaro.babeshow.core.mine.CallCenterActivity;
import com.mivaro.babeshow.core.mine.MyFamilyActivity;
import com.mivaro.babeshow.core.mine.SetInformationActivity;
import com.mivaro.babeshow.core.mine.SettingActivity;
import com.mivaro.babeshow.core.mine.view.CircleImageView;
import com.mivaro.babeshow.core.share.ShareActivity;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.Iterator;
import java.util.List;

import lib.pullToZoom.PullToZoomScrollViewEx;

import org.apache.http.Header;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MyFragment";
    /**
     * Loading dialog created in initView; getFamilyListNow shows it and both GetFamilyListHandler
     * callbacks dismiss it, so it must exist before any request runs.
     */
    Dialog dialog;
    /**
     * Last count passed to showMsgNum; onClick sends it to MyMessageActivity as "msgcount", so it
     * must stay in step with the badge.
     */
    private int msgCount = 0;
    private int feedBackcount;
    private TextView mNickname;
    private ImageView mIvsetting;
    private CircleImageView mRoundImg;
    private RelativeLayout mLlJoinFamily;
    private TextView mScoreNum;
    private TextView mMyMessageNum;
    private TextView mMyFeedbackNum;

    /**
     * Avatar URL read in initData; onResume reads its own copy instead of reusing this one.
     */
    private String iconUrl;

    private ImageView mIvCurrentfamilyright;
    private ImageView mTxtLevel;

    /**
     * Shared by initData and onResume: caches avatars in memory and on disk, honours EXIF
     * orientation and shows the default avatar while loading.
     */
    public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
            .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.image_touxiang_default).build();

    private PullToZoomScrollViewEx scrollView;
    private RelativeLayout mLlMyAdvice;
    private RelativeLayout mLlMyShare;
    private RelativeLayout mMyMessage;

    protected View mainView;

    private RelativeLayout mLlMyfavority;

    private RelativeLayout mUploadpic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns the inflated root without attaching it; initView runs first so every widget
        // field is set before any lifecycle callback or network handler uses it.
        mainView = inflater.inflate(R.layout.fragment_my2, container, false);
        initView(mainView);
        return mainView;
    }

    /**
     * Public hook for callers that changed the score; it sends the same request onResume sends,
     * and the handler updates the view asynchronously.
     */
    public void refreshScore() {
        LogBabyShow.d("change score refreshScore==");
        getAccountDetail();
    }

    private void initView(View mainView) {
        // The three profile layouts are inflated separately and handed to the scroll view; the
        // widgets below are then found through getPullRootView, so these setters must run before
        // any lookup.
        scrollView = (PullToZoomScrollViewEx) mainView
                .findViewById(R.id.scroll_view);
        View headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.profile_head_view, null, false);
        View zoomView = LayoutInflater.from(getActivity()).inflate(
                R.layout.profile_zoom_view, null, false);
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.profile_content_view, null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        scrollView.setParallax(true);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // 16:9 header
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(
                mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
        // Header height is 9/16 of the screen width, truncated to int: a 1080 px wide screen gives
        // 9 × 67.5 = 607.5, so 607 px.
        scrollView.setHeaderLayoutParams(localObject);

        mTxtLevel = (ImageView) scrollView.getPullRootView().findViewById(
                R.id.lev_icon);
        BaseActivity activity = (BaseActivity) getActivity();
        dialog = BaseActivity.getLoadingDialog(getActivity());
        mRoundImg = (CircleImageView) scrollView.getPullRootView().findViewById(
                R.id.roundImage_icon_baby);
        mNickname = (TextView) scrollView.getPullRootView().findViewById(
                R.id.nickname);
        mIvsetting = (ImageView) scrollView.getPullRootView().findViewById(
                R.id.setting_img);
        mLlMyAdvice = (RelativeLayout) scrollView.getPullRootView()
                .findViewById(R.id.myadvice_view);
        mLlJoinFamily = (RelativeLayout) scrollView.getPullRootView()
                .findViewById(R.id.joinfamily_view);
        mUploadpic = (RelativeLayout) scrollView.getPullRootView()
                .findViewById(R.id.myuploadpic_view);

        mMyMessage = (RelativeLayout) scrollView.getPullRootView()
                .findViewById(R.id.mymessage_view);
        mMyMessageNum = (TextView) scrollView.getPullRootView().findViewById(
                R.id.mymessageright_num);
        mMyFeedbackNum = (TextView) scrollView.getPullRootView().findViewById(
                R.id.myadvicright_num);
        mLlMyShare = (RelativeLayout) scrollView.getPullRootView()
                .findViewById(R.id.myshare_view);
        mLlMyfavority = (RelativeLayout) scrollView.getPullRootView()
                .findViewById(R.id.myfavority_view);
        mScoreNum = (TextView) scrollView.getPullRootView().findViewById(
                R.id.score_text);
        mIvCurrentfamilyright = (ImageView) scrollView.getPullRootView()
                .findViewById(R.id.currentfamilyright_img);
        // The current-family arrow starts hidden; nothing in this class shows it again.
        mIvCurrentfamilyright.setVisibility(View.GONE);
        mRoundImg.setOnClickListener(this);
        mLlMyfavority.setOnClickListener(this);

        mLlMyAdvice.setOnClickListener(this);
        mLlMyShare.setOnClickListener(this);
        mIvsetting.setOnClickListener(this);
        mLlJoinFamily.setOnClickListener(this);
        mMyMessage.setOnClickListener(this);
        mUploadpic.setOnClickListener(this);
        // The current-family row gets a click handler without a field, because only its id is
        // needed in onClick.
        scrollView.getPullRootView().findViewById(R.id.rl_currentfamilyview).setOnClickListener(this);
        // Must come last, because initData writes into mRoundImg and mNickname, which are only
        // found above.
        initData();
    }

    private void initData() {
        iconUrl = MainApplication.getInstance().getUser_2().getIconUrl();
        // TextUtils.isEmpty is true for both null and "", so a user without an icon gets the
        // default drawable rather than a load attempt.
        if (TextUtils.isEmpty(iconUrl)) {
            mRoundImg.setImageResource(R.drawable.image_touxiang_default);
        } else {
            ImageLoader
                    .getInstance()
                    .displayImage(
                            iconUrl,
                            mRoundImg, imageOptionsFade);
        }
        mNickname.setText(MainApplication.getInstance().getUser_2().getName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 belongs to the message screen; only result code 50 carries a new count,
        // read from "allmsgcount" with 0 as default, so 0 hides the badge.
        if (requestCode == 50) {
            switch (resultCode) {
            case 50:
                int allmsgcount = data.getIntExtra("allmsgcount", 0);
                showMsgNum(allmsgcount);
                break;
            default:
                break;
            }
        } else if (requestCode == 501) {
            switch (resultCode) {
            case 501:
                showFeedbackMsgNum(0);
                break;
            default:
                break;
            }
        }
        LogBabyShow
                .d("MyFragment2requestCode=" + requestCode + ";resultCode="
                        + resultCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    // 获取最新的用户数据并更新
    @Override
    public void onResume() {
        super.onResume();
        // Repeats the avatar and name logic from initData, so edits made on SetInformationActivity
        // appear when the user comes back; a change to one copy should be made to the other.
        String reiconUrl = MainApplication.getInstance().getUser_2().getIconUrl();
        if (TextUtils.isEmpty(reiconUrl)) {
            mRoundImg.setImageResource(R.drawable.image_touxiang_default);
        } else {
            ImageLoader
                    .getInstance()
                    .displayImage(
                            reiconUrl,
                            mRoundImg, imageOptionsFade);
        }
        mNickname.setText(MainApplication.getInstance().getUser_2().getName());

        // Every return to this tab sends a new score and level request, in addition to any
        // refreshScore call.
        getAccountDetail();
    }

    private void getFamilyListNow() {
        if (dialog != null) {
            dialog.show();// 需要手动关闭
        }
        // Sends a plain GET with no parameters; the handler below holds all the logic for the
        // response.
        String url = MainApplication.getInstance().getConfig().host
                + "family/getFamilyList.do";
        NetClient.get(url, null, new GetFamilyListHandler());
    }

    private final class GetFamilyListHandler extends
            CustomHttpResponseHandler<Familylist> {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                Familylist response) {
            // The dialog is closed before any status check, so it also closes for a non-200 code,
            // a null body or a non-"0" ret.
            if (dialog != null && dialog.isShowing()) {//如果存在就自动关闭
                dialog.dismiss();
            }
            if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                // Only ret "0" counts as success; any other value leaves the stored family list
                // and current family untouched.
                if ("0".equals(ret)) {
                    List<FamilylistBean> familyList = response.getData();
                    if (familyList != null) {
                        // The new list is stored on the user before the search, so the later
                        // screens see it whichever branch runs.
                        MainApplication.getInstance().getUser_2()
                                .setFamilyList(familyList);
                        Iterator<FamilylistBean> it = familyList.iterator();
                        boolean isExsit = false;//设置一个标记，默认设置为不存在
                        while (it.hasNext()) {
                            FamilylistBean familylistBean = it.next();
                            // Both family IDs are trimmed before comparison, so " 12" matches
                            // "12"; on a match the fresh bean replaces the stored current family
                            // and the loop stops at the first hit.
                            if (familylistBean
                                    .getFamilyId()
                                    .trim()
                                    .equals(MainApplication
                                            .getInstance()
                                            .getUser_2()
                                            .getCurrentFamily()
                                            .getFamilyId()
                                            .trim())) {
                                isExsit = true;//存在
                                MainApplication.getInstance().getUser_2()
                                        .setCurrentFamily(familylistBean);//更新当前家庭
                                startIntent(FamilyActivity.class);
                                break;
                            }
                        }
                        //在新的家庭中找不到在切换到一个家庭
                        if (!isExsit) {
                            // An empty list means the user has no family left: the "addFamily"
                            // action type is committed to preferences before AddBabyActivity
                            // starts, and the host activity is finished.
                            if (familyList.size() == 0) {//添加第一个
                                Intent newFamilyIntent = new Intent(
                                        getActivity(), AddBabyActivity.class);
                                MainApplication.getInstance().getPrefs()
                                        .edit()
                                        .putString("actionType", "addFamily")
                                        .commit();
                                startActivity(newFamilyIntent);
                                getActivity().finish();
                            } else {//自动切换家庭
                                // Otherwise the first family in the list becomes current and a
                                // "change_family" broadcast is sent; this branch opens no
                                // FamilyActivity.
                                MainApplication.getInstance().getUser_2()
                                        .setCurrentFamily(familyList.get(0));
                                Intent intent = new Intent();
                                intent.setAction("change_family");
                                getActivity().sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {//如果存在就自动关闭
                dialog.dismiss();
            }
            // On a network failure the stored family data stays as it was, and FamilyActivity
            // still opens after the error toast.
            displayToast(R.string.net_error);
            startIntent(FamilyActivity.class);
        }

        @Override
        public Familylist parseJson(String src) {
            // Malformed JSON is logged and null is returned; onSuccess then does nothing beyond
            // closing the dialog.
            Familylist familylist = null;
            try {
                Gson gson = new Gson();
                familylist = gson.fromJson(src, Familylist.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return familylist;
        }

    }

    @Override
    public void onClick(View v) {
        // Each row maps to one screen; only the message and call center rows use
        // startActivityForResult, with codes 50 and 501 that onActivityResult checks.
        switch (v.getId()) {
        case R.id.myuploadpic_view:
            Intent itupload = new Intent(getActivity(),
                    MyUploadPhotoActivity.class);
            itupload.putExtra("picfrom", "myuploadpic");
            startActivity(itupload);
            break;
        case R.id.mymessage_view:// 宝秀消息
            Intent itbabyshow = new Intent(getActivity(),
                    MyMessageActivity.class);
            itbabyshow.putExtra("msgcount", msgCount);
            // Request code 50 must match the check in onActivityResult for the returned count to
            // reach the badge.
            startActivityForResult(itbabyshow, 50);

            break;
        case R.id.myfavority_view:// 点击收藏

            // Before the favorites screen opens, the member id is set to the user's own id and the
            // family id is cleared; both are written to MainApplication and to preferences so the
            // two copies stay equal.
            String uerIdBabyshow = MainApplication.getInstance().getUser_2()
                    .getId();
            MainApplication
                    .getInstance()
                    .setMemberId(uerIdBabyshow);
            MainApplication.getInstance().getPrefs().edit()
                    .putString("memberId", uerIdBabyshow)
                    .commit();
            MainApplication.getInstance().setFamilyId("");
            MainApplication.getInstance().getPrefs().edit()
                    .putString("familyId", "").commit();

            Intent itfav = new Intent(getActivity(),
                    MyFavoritePhotoActivity.class);
            startActivity(itfav);

            break;
        case R.id.setting_img:
            Intent setIntent = new Intent(getActivity(), SettingActivity.class);
            startActivity(setIntent);
            break;
        case R.id.rl_currentfamilyview:// 点击选择家庭
            Intent familyintent = new Intent(getActivity(),
                    MyFamilyActivity.class);
            startActivity(familyintent);
            break;
        case R.id.roundImage_icon_baby:
            Intent intent = new Intent(getActivity(),
                    SetInformationActivity.class);
            // isFromReg false opens the information screen in edit mode rather than as part of
            // registration.
            intent.putExtra("isFromReg", false);
            startActivity(intent);
            break;
        case R.id.joinfamily_view:
            Intent scaIntent = new Intent(getActivity(), ScanJoinActivity.class);
            startActivity(scaIntent);
            break;
        case R.id.myadvice_view:
            Intent itCallCenter = new Intent(getActivity(),
                    CallCenterActivity.class);
            // Request code 501 must match onActivityResult, which clears the feedback badge when
            // the call center returns 501.
            startActivityForResult(itCallCenter, 501);
            break;
        case R.id.myshare_view:
            gotoShare();
            break;

        default:
            break;
        }
    }

    private void gotoShare() {
        ShareBean shareBean = new ShareBean();
        // The same details string fills both content fields, and the icon and bitmap URLs are left
        // empty, so the share carries only text and a link.
        shareBean.shareTitle = getString(R.string.shareapp_title);// 标题
        shareBean.shareWxContent = getString(R.string.shareapp_details);
        shareBean.shareWbContent = getString(R.string.shareapp_details);
        shareBean.shareWapUrl = "http://app.example/mbss-web/wap/download.do";
        shareBean.shareIconUrl = "";
        shareBean.shareBitmapUrl = "";
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        // The extra keys, including the spelling "sharbean", and the values 44, "0" and "5" must
        // match what ShareActivity reads; an empty Picture is passed with isSharePic false.
        intent.putExtra("sharefrom", 44);
        intent.putExtra("sharbean", shareBean);// 分享bean
        intent.putExtra("isSharePic", false);
        intent.putExtra("sharepicId", "0");

        intent.putExtra("shareType", "5");
        intent.putExtra("picture", new Picture());
        startActivity(intent);
    }

    /**
     * Starts the given activity with no extras; GetFamilyListHandler uses it to open
     * FamilyActivity.
     */
    public void startIntent(Class targetClass) {
        Intent intent = new Intent(getActivity(), targetClass);
        startActivity(intent);
    }

    @Override
    public void onStop() {

        super.onStop();

    }

    /**
     * Ten level icons; index i is for rank "L" followed by i + 1, so valid ranks run from L1 to
     * L10.
     */
    private int levimgs[] = { R.drawable.icon_dengji_1, R.drawable.icon_dengji_2,
            R.drawable.icon_dengji_3, R.drawable.icon_dengji_4,
            R.drawable.icon_dengji_5, R.drawable.icon_dengji_6,
            R.drawable.icon_dengji_7, R.drawable.icon_dengji_8,
            R.drawable.icon_dengji_9, R.drawable.icon_dengji_10, };

    private final class GetAccountDetailHandler extends
            CustomHttpResponseHandler<AccountDetail> {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                AccountDetail response) {
            LogBabyShow.d("MyFragmentonSuccess GetAccountDetailHandler= ");
            // Only a 200 status with a non-null body and ret "0" updates the view; anything else
            // leaves the score and level as they are.
            if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                if ("0".equals(ret)) {
                    mScoreNum.setText(response.getData().getAccountScore());
                    // "rankName": "L5"
                    try {
                        // Strips every "L" from the rank and parses the rest: "L5" becomes 5 and
                        // shows levimgs[4].
                        int lev = Integer.valueOf(response.getData()
                                .getRankName().replace("L", ""));

                        mTxtLevel.setImageResource(levimgs[lev - 1]);

                    } catch (Exception e) {
                        // A missing rank, text that is not a number, or a level outside 1..10 (L0
                        // or L11 would index past the array) all fall back to the first icon.
                        mTxtLevel.setImageResource(levimgs[0]);
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, String errorResponse) {
            // A failure leaves the score and level untouched and only closes the loading dialog if
            // it is showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public AccountDetail parseJson(String src) {
            AccountDetail accountDetail = null;
            LogBabyShow.d("MyFragmentparseJson GetAccountDetailHandler= "
                    + src);
            try {
                Gson gson = new Gson();
                // Any parse exception gives a null result, which onSuccess skips through its null
                // check.
                accountDetail = gson.fromJson(src, AccountDetail.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return accountDetail;
        }
    }

    // 获取积分和等级
    private void getAccountDetail() {
        // The user's own id is sent as the accountId query parameter; the reply is applied later
        // by GetAccountDetailHandler on its callback.
        String accountId = MainApplication.getInstance().getUser_2().getId();
        LogBabyShow.d("accountId==" + accountId);
        RequestParams params = new RequestParams();
        params.add("accountId", accountId);
        NetClient
                .get(MainApplication.getInstance().getConfig().host
                        + "topic/getAccountDetail.do", params,
                        new GetAccountDetailHandler());

    }

    /** 显示宝秀消息条数 */
    public void showMsgNum(int count) {
        // The count is stored even when it is zero or negative, so the next tap on the message row
        // passes exactly what was last shown.
        msgCount = count;
        if (msgCount > 0) {
            mMyMessageNum.setVisibility(View.VISIBLE);
            mMyMessageNum.setText(count + "");
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the row, so the layout does
            // not shift when the count changes.
            mMyMessageNum.setVisibility(View.INVISIBLE);

        }

    }

    /** 显示意见反馈消息条数 */
    public void showFeedbackMsgNum(int feedBackcnt) {
        // Same rule as showMsgNum: a count above 0 shows the number, anything else hides the badge
        // but keeps its space.
        feedBackcount = feedBackcnt;
        if (feedBackcount > 0) {
            mMyFeedbackNum.setVisibility(View.VISIBLE);
            mMyFeedbackNum.setText(feedBackcnt + "");
        } else {
            mMyFeedbackNum.setVisibility(View.INVISIBLE);

        }

    }

    public void hideMsgNum() {
        // Hides only the badge; msgCount keeps its value, so MyMessageActivity still receives the
        // old count on the next tap.
        mMyMessageNum.setVisibility(View.INVISIBLE);

    }

    public void hideFeedbackMsgNum() {
        // Hides only the feedback badge and leaves feedBackcount unchanged.
        mMyFeedbackNum.setVisibility(View.INVISIBLE);
    }

}
