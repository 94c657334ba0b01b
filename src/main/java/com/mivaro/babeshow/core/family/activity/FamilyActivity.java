/*
 * Runs the family management screen: it shows the current family's name, icon and remaining
 * storage, and one list holding the family's babies followed by its members. The data arrives in a
 * chain: sendBabyRequest's handler clears the shared list, adds the babies and then calls
 * sendMembeRequst, whose handler appends the members. Raw baby and member responses are cached
 * under host plus endpoint plus family id, and a failed request replays the cached JSON with
 * status -1. Quitting runs unJoinFamily, then a family-list fetch that broadcasts the outcome and
 * closes the screen. Shared-preference flags written here and by other screens decide what to
 * reload on restart.
 */
package com.mivaro.babeshow.core.family.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.config.BaiduEventConfig;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.AlbumInviteFamilyActivity;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyinfo.UpdateFileTask;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetBabyListResp;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetlBabyDetailResp;
import com.mivaro.babeshow.core.babyinfo.model.resp.UpdateFamilyResp;
import com.mivaro.babeshow.core.family.FamilyListView;
import com.mivaro.babeshow.core.family.adapter.MemberListAdapter;
import com.mivaro.babeshow.core.family.model.FamilyMember;
import com.mivaro.babeshow.core.family.model.Member;
import com.mivaro.babeshow.core.family.model.SpaceDetailBean;
import com.mivaro.babeshow.core.family.model.UnJoinFamily;
import com.mivaro.babeshow.core.home.SaleActivity;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.core.photo.TakePicActivity;
import com.mivaro.babeshow.core.talk.PersonalTalkActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.FunctionUtil;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.StringUtil;
import com.mivaro.babeshow.utils.SystemUtils;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

/**
 * 家庭管理页面
 */
public class FamilyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "FamilyFragment";

    /**
     * Loading dialog shared by every request. Several requests can be in flight at once, and
     * whichever handler finishes first dismisses it.
     */
    private Dialog dialog;
    /**
     * Assigned twice in initView. After that method it refers to the tv_family_name view, which
     * the rename dialog, checkChange and isAdmin all use.
     */
    private TextView tvFamilyName;
    private FamilyListView lvFamilyMember;
    private View viewFamilyList;
    private RelativeLayout rlToptitle, rlInviteFamily, rlAddBaby;
    private Button btnQuitFamily;
    private MemberListAdapter memberListAdapter;
    /**
     * Backing list shared with memberListAdapter. It holds GetlBabyDetailResp.BabyDetail items
     * first, then Member items. It is changed in place and then notified, never replaced, so the
     * adapter keeps seeing it.
     */
    private List<Object> list = new ArrayList<Object>();
    /**
     * Both drawables get their bounds set in initView, because setCompoundDrawables needs explicit
     * bounds.
     */
    private Drawable arrow_up, arrow_down;
    /**
     * Registered in initView for the "change_family_name" action and unregistered in onDestroy.
     */
    private NameChangeReceiver mNameChangeReceiver;
    /**
     * Set from the list size right after the babies are loaded and before any members are
     * appended. It is passed to EditBabyActivity.
     */
    private boolean isOneBaby;//判断是否只有一个宝宝
    //设置背景图片
    private TextView tvSave, tvFamilySpace;
    private RoundImageView imgHeadPortrait;
    private TextView tvLocaAlbum, tvTakePhoto;
    private Button btnCancle;
    /**
     * The head-picker stub is inflated on the first tap of the portrait. selectView stays null
     * until then, which is why onKeyDown checks it for null.
     */
    private ViewStub selectHeadStub;
    private View selectView;
    /**
     * Snapshot of the current family taken in initView. checkChange compares the edited name
     * against this object's name.
     */
    private FamilylistBean familyBean;
    //修改家庭名称
    private Button btnDialogCancle, btnDialogOk;
    private EditText etDialogEtinput;
    private AlertDialog alertDialog;

    /**
     * Display options for the family icon: EXIF rotation is respected, images fade in over 150 ms,
     * results are cached in memory and on disk, and the same placeholder is used while loading,
     * for an empty URI and on failure.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .displayer(new FadeInBitmapDisplayer(150))
            .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.yd_image_tx)
            .showImageForEmptyUri(R.drawable.yd_image_tx)
            .showImageOnFail(R.drawable.yd_image_tx).build();

    /**
     * Trimmed text entered in the rename dialog. It stays null until the dialog's OK button is
     * pressed, and updateFamily only sends it when it is non-empty.
     */
    private String familyName;
    /**
     * Promotion URL from the space-detail response. The current family id is appended to it when
     * SaleActivity is opened.
     */
    private String extendSpaceUrl = null;//家庭扩容推广链接
    /**
     * initView must run before setListener because setListener uses the views it looks up. The
     * baby request also triggers the member request, while the space-detail request and
     * getFamilyList run independently.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_family);
        initView();
        setListener();
        sendBabyRequest();//加载宝宝列表，已包含家人请求
        //加载家庭空间剩余容量
        getSpaceDetail();
        getFamilyList(false);
    }

    /**
     * Request code passed to openWindowForResult for the camera screen and matched in
     * onActivityResult.
     */
    public static final int TAKE_PHOTO_CODE = 8;
    /**
     * type is 7 only after the user opened the album picker. The preview is applied only once the
     * "updateHeadView" flag is true, and the flag and type are then reset so it is not applied
     * twice. If the flag is still false, type stays 7 and the check repeats on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same label, so page time is counted per
        // visit.
        StatService.onPageStart(this,"我的家人页");
        if (type==7) {
            boolean isReferesh=MainApplication.getInstance().getPrefs().getBoolean("updateHeadView", false);
            if (isReferesh) {
                type=0;
                MainApplication.getInstance().getPrefs().edit().putBoolean("updateHeadView", false).commit();
                // Expects the picker to have left at least one item in the application's result
                // list. The first item's path becomes filepath, so the next save uploads it as the
                // new icon.
                ImportImageItem imageItem = MainApplication.getInstance().getResultList().get(0);
                filepath = imageItem.getImage();
                ImageLoader.getInstance().displayImage("file://"+filepath,imgHeadPortrait,imageOptions);
                // Clearing the shared result list stops a later pick from seeing this image again.
                MainApplication.getInstance().setResultList(new ArrayList<ImportImageItem>());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"我的家人页");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Other screens set these flags. A baby or member change reloads the whole list, because the
     * baby handler also triggers the member fetch. A family change refreshes the name and the
     * family list. Each flag is cleared before its reload, so a later restart does not repeat it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        boolean updateBaby = MainApplication.getInstance().getPrefs().getBoolean("updateBaby", false);
        boolean updateMember = MainApplication.getInstance().getPrefs().getBoolean("updateMember", false);
        if (updateBaby || updateMember) {
            Log.e("onResume", "updateBaby==" + updateBaby + "===updateMember===" + updateMember);
            MainApplication.getInstance().getPrefs().edit().putBoolean("updateBaby", false).commit();
            MainApplication.getInstance().getPrefs().edit().putBoolean("updateMember", false).commit();
            sendBabyRequest();//getBabyList success中包含了family/getMember.do
        }
        //更新家庭后的
        boolean updateFamily = MainApplication.getInstance().getPrefs().getBoolean("updateFamily", false);
        if (updateFamily) {
            MainApplication.getInstance().getPrefs().edit().putBoolean("updateFamily", false).commit();
            tvFamilyName.setText(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName());
            getFamilyListNow();
        }
    }
    //获取家庭数量
    private void getFamilyListNow() {
        // The dialog shown here is dismissed by GetFamilyListHandler. When "unJoinFamilySuccess"
        // is set, that handler also broadcasts the quit and finishes this screen.
        if (dialog != null) {
            dialog.show();
        }
        NetClient.get(MainApplication.getInstance().getConfig().host + "family/getFamilyList.do", null, new GetFamilyListHandler());
    }

    //获取家庭成员列表
    private void sendMembeRequst() {
        // Does not show the loading dialog itself. The dialog shown by sendBabyRequest is still
        // up, because GetBabyHandler's success path never dismisses it, and GetMemberHandler
        // closes it.
        RequestParams params = new RequestParams();
        params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
        NetClient.get(MainApplication.getInstance().getConfig().host + "family/getMember.do", params, new GetMemberHandler());
    }

    /**
     * The adapter reads the shared list directly, so a notify is enough after the list is changed
     * in place.
     */
    private void setAdapter() {
        memberListAdapter.notifyDataSetChanged();
    }

    /**
     * The listeners for the family name and the portrait are not set here. isAdmin sets or clears
     * them depending on whether the user created the family.
     */
    private void setListener() {
        rlToptitle.setOnClickListener(this);
        rlInviteFamily.setOnClickListener(this);
        rlAddBaby.setOnClickListener(this);
        btnQuitFamily.setOnClickListener(this);
        lvFamilyMember.setOnItemClickListener(this);

        tvSave.setOnClickListener(this);
    }

    /**
     * The adapter is bound to the shared list before any data arrives. The broadcast receiver is
     * registered here. isAdmin runs last because it needs rlAddBaby, tvSave, tvFamilyName and
     * imgHeadPortrait to be assigned already.
     */
    private void initView() {
        dialog = getLoadingDialog(this);

        rlToptitle = (RelativeLayout) this.findViewById(R.id.rl_toptitle);
        this.findViewById(R.id.img_back).setOnClickListener(this);
        tvFamilyName = (TextView) findViewById(R.id.tv_famaly_name);
        viewFamilyList = findViewById(R.id.family_list);
        rlInviteFamily = (RelativeLayout) findViewById(R.id.rl_invite_family);
        rlAddBaby = (RelativeLayout) findViewById(R.id.rl_add_baby);
        btnQuitFamily = (Button) findViewById(R.id.btn_quit_family);
        lvFamilyMember = (FamilyListView) findViewById(R.id.lv_family_member);

        memberListAdapter = new MemberListAdapter(this, list);
        lvFamilyMember.setAdapter(memberListAdapter);
        arrow_up = getResources().getDrawable(R.drawable.family_arrow_up);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        arrow_up.setBounds(0, 0, arrow_up.getMinimumWidth(), arrow_up.getMinimumHeight());
        arrow_down = getResources().getDrawable(R.drawable.family_arrow_down);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        arrow_down.setBounds(0, 0, arrow_down.getMinimumWidth(), arrow_down.getMinimumHeight());
        // 显示当前家庭名称
        String familyname = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName();
        tvFamilyName.setText(familyname);
        // 监听家庭名称修改的广播
        mNameChangeReceiver = new NameChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("change_family_name");
        registerReceiver(mNameChangeReceiver, filter);
        //设置家庭头像
        tvSave = (TextView) findViewById(R.id.tv_ok);
        imgHeadPortrait = (RoundImageView) findViewById(R.id.img_headportrait);
        // Overwrites the view found earlier, so from here on the field refers to the editable name
        // view, and the name is set on it below.
        tvFamilyName = (TextView) findViewById(R.id.tv_family_name);
        selectHeadStub = (ViewStub) findViewById(R.id.select_head);

        //家庭剩余空间
        tvFamilySpace = (TextView) findViewById(R.id.tv_familyspace);

        familyBean = MainApplication.getInstance().getUser_2().getCurrentFamily();
        tvFamilyName.setText(familyBean.getFamilyName());
        // The icon is loaded only when a URL exists. Otherwise the view keeps whatever image the
        // layout gives it.
        if(!TextUtils.isEmpty(familyBean.getFamilyIcon())){
            ImageLoader.getInstance().displayImage(familyBean.getFamilyIcon(),imgHeadPortrait,imageOptions);
        }
        isAdmin();
    }

    //加载宝宝列表
    private void sendBabyRequest() {
        // Starts the baby-then-member chain. The dialog shown here stays up until GetMemberHandler
        // or a failure handler dismisses it.
        if (dialog != null) {
            dialog.show();
        }
        RequestParams params = new RequestParams();
        params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
        NetClient.get(MainApplication.getInstance().getConfig().host + "baby/getBabyList.do", params, new GetBabyHandler());
    }


    /**
     * One listener serves the page buttons, the views inside the inflated head picker and the
     * rename dialog's buttons, so the cases are keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.img_back:
                finish();
                break;
            //修改家庭头像
            case R.id.img_headportrait:
                // A ViewStub can be inflated only once, so selectView keeps the result. It is set
                // to GONE right after inflating so the toggle below makes it VISIBLE. On the first
                // tap: inflate, GONE, then toggled to VISIBLE.
                if (selectView == null) {
                    selectView = selectHeadStub.inflate();
                    selectView.setVisibility(View.GONE);
                    tvLocaAlbum = (TextView) selectView.findViewById(R.id.tv_localalbum);
                    tvTakePhoto = (TextView) selectView.findViewById(R.id.tv_takephoto);
                    btnCancle = (Button) selectView.findViewById(R.id.btn_select_cancle);
                    // 透明区域监听
                    selectView.findViewById(R.id.img_transparent).setOnClickListener(this);

                    tvLocaAlbum.setOnClickListener(this);
                    tvTakePhoto.setOnClickListener(this);
                    btnCancle.setOnClickListener(this);

                }
                if (selectView.getVisibility() == View.VISIBLE) {
                    selectView.setVisibility(View.GONE);
                } else {
                    selectView.setVisibility(View.VISIBLE);
                }

                break;
            //保持家庭头像及名称
            case R.id.tv_ok:
                // A save goes ahead only when checkChange accepts the name. When a picture was
                // chosen, filepath is set and the file is uploaded first. On success the URL goes
                // into iconUrl before updateFamily runs. On failure the message is shown and
                // updateFamily still runs, so a name change is saved without the icon.
                if(checkChange()){
                    if(filepath!=null){
                        dialog.show();
                        GetFileUrlReq mFileUrlReq = new GetFileUrlReq(true, filepath);
                        UpdateFileTask mUpdateFileTask = new UpdateFileTask(mFileUrlReq,
                                new UpdateFileTask.UploadListenner() {
                                    @Override
                                    public void uploadSuccess(String url) {
                                        iconUrl = url;
                                        updateFamily();
                                    }

                                    @Override
                                    public void uploadFail(String returnMsg) {
                                        displayToast(returnMsg);
                                        updateFamily();
                                    }
                                });
                        mUpdateFileTask.getFileUrl();

                    }else{
                        dialog.show();
                        updateFamily();
                    }}
                break;

            //修改家庭名称
            case R.id.tv_family_name:
                // The dialog is built once and shown again on later taps. The hint shows the
                // trimmed current name, so familyBean's name must not be null here.
                if(alertDialog==null){
                    View view = LayoutInflater.from(FamilyActivity.this).inflate(
                            R.layout.dialog_input_view, null);
                    btnDialogCancle = (Button) view.findViewById(R.id.button_cancel);
                    btnDialogOk = (Button) view.findViewById(R.id.button_ok);
                    etDialogEtinput = (EditText) view.findViewById(R.id.et_input);
                    btnDialogCancle.setOnClickListener(this);
                    btnDialogOk.setOnClickListener(this);
                    etDialogEtinput.setHint(familyBean.getFamilyName().trim());
                    //点击后弹出手机键盘
                    AlertDialog.Builder alertBuidler = new AlertDialog.Builder(FamilyActivity.this);
                    alertBuidler.setView(view);
                    // 构建对话框
                    alertDialog = alertBuidler.create();
                    alertDialog.show();
                }else{
                    alertDialog.show();
                }

                break;
            //透明区域销毁弹出框
            case R.id.img_transparent:
                selectView.setVisibility(View.GONE);
                break;
            case R.id.button_cancel:
                if(alertDialog!=null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
                break;
            case R.id.button_ok:
                //获取输入的昵称，如果不为空，则加载布局，失败，刷新视图
                familyName = etDialogEtinput.getText().toString().trim();
                if(!TextUtils.isEmpty(familyName)){
                    //保存家庭名称
                    if(familyName.length()<1 || familyName.length()>16){
                        displayToast(R.string.familyname_wrong);
                    }
                    tvFamilyName.setText(familyName);
                }else{
                    Toast.makeText(FamilyActivity.this,"您未修改家庭名称",Toast.LENGTH_SHORT).show();
                }
                if(alertDialog!=null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
                break;

            //邀请家人
            case R.id.rl_invite_family:
                Intent iviteIntent = new Intent(FamilyActivity.this, AlbumInviteFamilyActivity.class);
                UITool.openWindow(this, iviteIntent, com.mivaro.babeshow.R.anim.activity_slide_right_in, com.mivaro.babeshow.R.anim.activity_slide_left_out);
                break;

            //添加宝宝
            case R.id.rl_add_baby:
                // Only the creator may add a baby, compared by exact equality of the ids. commit()
                // writes the two preferences synchronously, so they are stored before
                // NewFamilyActivity starts.
                String creator = MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId();
                String accoutId = MainApplication.getInstance().getUser_2().getId();
                if (creator.equals(accoutId)) {
                    Intent addBabyIntent = new Intent(FamilyActivity.this, NewFamilyActivity.class);
                    MainApplication.getInstance().getPrefs().edit().putString("actionType", "addBaby").commit();
                    MainApplication.getInstance().getPrefs().edit().putString("actionFrom", "FamilyActivity").commit();
                    UITool.openWindow(FamilyActivity.this, addBabyIntent, 0, 0);
                } else {
                    displayToast("您不是家庭创建者，没有权限添加宝宝");
                }
                break;

            //点击二维码
            case R.id.rl_family_qrcode:
                Intent qrCodeIntent = new Intent(FamilyActivity.this, QrcodeActivity.class);
                UITool.openWindow(FamilyActivity.this, qrCodeIntent, 0, 0);
                break;

            //修改家庭信息
            case R.id.rl_update_family:
                Intent updateFamilyIntent = new Intent(FamilyActivity.this, FamilySetActivity.class);
                UITool.openWindow(FamilyActivity.this, updateFamilyIntent, 0, 0);
                break;

            //退出家庭
            case R.id.btn_quit_family:
                // The confirmation text depends on whether the trimmed creator id matches the
                // trimmed account id. The creator gets a warning that quitting clears the family's
                // information, and anyone else gets a plain confirmation naming the family.
                String messgae;
                if (!MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId()
                        .trim().equals(MainApplication.getInstance().getUser_2().getId().trim())) {
                    String familyName = MainApplication.getInstance().getUser_2()
                            .getCurrentFamily().getFamilyName();
                    messgae = "您确认要退出" + familyName + "？";
                } else {
                    messgae = "家庭创建者退出家庭会清空该家庭的所有信息，您确认退出么？";
                }
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(FamilyActivity.this);
                dialogBuilder.withButton1Text("确定").withButton2Text("取消")
                        .withMessage(messgae).withEffect(Effectstype.RotateBottom)
                        .withDuration(200).setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                                if (dialog != null) {
                                    dialog.show();
                                }
                                // 标注退出家庭操作，处理首页
                                MainApplication.getInstance().setQuitFamily(true);
                                unJoinFamily();
                            }
                        }).setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).show();
                break;

            case R.id.tv_localalbum:
                //从相册选择，跳转到相册界面，获取图片路径
                selectView.setVisibility(View.GONE);
                // type 7 tells onResume to look for a picked image when this screen comes back.
                // "total" asks the picker for a single image.
                type = 7;
                Intent categoryIntent = new Intent(FamilyActivity.this, SeleteDirActivity.class);
                categoryIntent.putExtra("type", 7);
                categoryIntent.putExtra("total", "1");
                startActivity(categoryIntent);
                break;
            case R.id.tv_takephoto:
                //拍照，跳转到拍照页面
                selectView.setVisibility(View.GONE);
                // The photo path comes back through onActivityResult under TAKE_PHOTO_CODE and is
                // read by handleDataFromCamera.
                Intent intent1 = new Intent(this, TakePicActivity.class);
                UITool.openWindowForResult(this, intent1, TAKE_PHOTO_CODE);
                break;
            case R.id.btn_select_cancle:
                selectView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

	/*
     * 点击退出家庭按钮
	 * 家庭创建者 退出家庭会提示 清空该家庭的所有信息
	 * 非家庭创建者 退出家庭 提示 您确认退出
	 * 用户点击确定后 首先调用退出家庭接口 unjoinfamily.do
	 * 退出成功后调用getFamilyList.do 重新获取家庭列表
	 */
    private void unJoinFamily() {
        StatService.onEvent(this, BaiduEventConfig.getIdByLabel("家人管理-退出家庭"),"家人管理-退出家庭");
        // The current family id selects the family to leave. The result goes to
        // UnJoinFamilyHandler.
        RequestParams params = new RequestParams();
        params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
        NetClient.get(MainApplication.getInstance().getConfig().host
                + "family/unJoinFamily.do", params, new UnJoinFamilyHandler());
    }

    /**
     * The receiver registered in initView is released here. The null check covers the case where
     * initView never reached the registration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNameChangeReceiver != null) {
            unregisterReceiver(mNameChangeReceiver);
        }
    }

    /**
     * Creator-only controls (add baby, its divider, save, the head-portrait label, and tapping the
     * name or portrait) are hidden and lose their listeners when offline, when the user, current
     * family or either id is missing, or when the trimmed creator id differs from the trimmed
     * account id. For example, creator " 42" and account "42" count as the creator.
     */
    protected void isAdmin() {
        if (FunctionUtil.isActiveNetwork(this)) {
            if(MainApplication.getInstance().getUser_2() == null
                    || MainApplication.getInstance().getUser_2().getCurrentFamily() == null
                    || TextUtils.isEmpty(MainApplication.getInstance().getUser_2().getId())
                    || TextUtils.isEmpty(MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId())) {
                rlAddBaby.setVisibility(View.GONE);
                findViewById(R.id.view_line4).setVisibility(View.GONE);
                tvSave.setVisibility(View.GONE);
                findViewById(R.id.text_headportrait).setVisibility(View.GONE);
                tvFamilyName.setOnClickListener(null);
                imgHeadPortrait.setOnClickListener(null);
            } else if (!MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId().trim()
                    .equals(MainApplication.getInstance().getUser_2().getId().trim())) {
                rlAddBaby.setVisibility(View.GONE);
                findViewById(R.id.view_line4).setVisibility(View.GONE);
                tvSave.setVisibility(View.GONE);
                findViewById(R.id.text_headportrait).setVisibility(View.GONE);
                tvFamilyName.setOnClickListener(null);
                imgHeadPortrait.setOnClickListener(null);
            } else {
                rlAddBaby.setVisibility(View.VISIBLE);
                findViewById(R.id.view_line4).setVisibility(View.VISIBLE);
                tvSave.setVisibility(View.VISIBLE);
                findViewById(R.id.text_headportrait).setVisibility(View.VISIBLE);
                tvFamilyName.setOnClickListener(this);
                imgHeadPortrait.setOnClickListener(this);
            }
        } else {
            rlAddBaby.setVisibility(View.GONE);
            findViewById(R.id.view_line4).setVisibility(View.GONE);
            tvSave.setVisibility(View.GONE);
            findViewById(R.id.text_headportrait).setVisibility(View.GONE);
            tvFamilyName.setOnClickListener(null);
            imgHeadPortrait.setOnClickListener(null);
        }
    }

    // 点击隐藏下拉框
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called only for touches that no view consumed. If the family dropdown is open it is
        // hidden and false is returned. Otherwise true is returned.
        boolean bool = true;

        if (viewFamilyList != null && viewFamilyList.getVisibility() == View.VISIBLE) {
            viewFamilyList.setVisibility(View.GONE);
            bool = false;
        }

        return bool;
    }

    // 点击家庭成员或宝宝回调
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are either Member or BabyDetail. Offline, only a network error toast is shown. A
        // member's id and family id are stored in the application and in the preferences before
        // its chat opens. The family creator edits a baby, while others only view its detail.
        Object object = memberListAdapter.getItem(position);

        if (FunctionUtil.isActiveNetwork(this)) {
            if (object instanceof Member) {
                Member member = (Member) object;

                Intent detailIntent = new Intent(FamilyActivity.this, PersonalTalkActivity.class);
                detailIntent.putExtra("member", member);
                detailIntent.putExtra("type", "family");
                MainApplication.getInstance().setMemberId(member.getMemberId());
                MainApplication.getInstance().setFamilyId(member.getFamilyId());
                MainApplication.getInstance().getPrefs().edit().putString("familyId", member.getFamilyId()).commit();
                MainApplication.getInstance().getPrefs().edit().putString("memberId", member.getMemberId()).commit();
                startActivity(detailIntent);
            } else if (object instanceof GetlBabyDetailResp.BabyDetail) {
                GetlBabyDetailResp.BabyDetail babyDetail = (GetlBabyDetailResp.BabyDetail) object;
                if (MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId().trim()
                        .equals(MainApplication.getInstance().getUser_2().getId().trim())) {
                    Intent editIntent = new Intent(FamilyActivity.this, EditBabyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isOneBaby", isOneBaby);
                    bundle.putSerializable("babyDetail", babyDetail);
                    editIntent.putExtras(bundle);
                    startActivity(editIntent);
                } else {
                    Intent detailIntent = new Intent(FamilyActivity.this, BabyDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("babyDetail", babyDetail);
                    detailIntent.putExtras(bundle);
                    startActivity(detailIntent);
                }
            }
        } else {
            displayToast(R.string.net_error);
        }
    }

    /**
     * Handles the family-list response. It stores the list on the user and, if a quit has just
     * succeeded, reports the quit and closes the screen.
     */
    private final class GetFamilyListHandler extends CustomHttpResponseHandler<Familylist> {
        /**
         * With a non-null list, the size check always passes, so the user's family list is always
         * replaced. When "unJoinFamilySuccess" is set, it is cleared and the broadcast carries tag
         * 32 if no families remain and 31 otherwise. The screen then finishes.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, Familylist response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (statusCode == 200 && response != null) {
                String ret = response.getRet();
                if ("0".equals(ret)) {
                    List<FamilylistBean> familyList = response.getData();
                    Intent quitintent = new Intent();
                    quitintent.setAction("broadcast_quite_family");
                    if (familyList != null && familyList.size() >= 0) {
                        boolean unJoinFamilySuccess = MainApplication.getInstance().getPrefs().getBoolean("unJoinFamilySuccess", false);
                        MainApplication.getInstance().getUser_2().setFamilyList(familyList);
                        if (unJoinFamilySuccess) {
                            MainApplication.getInstance().getPrefs().edit().putBoolean("unJoinFamilySuccess", false).commit();
                            if (familyList.size() == 0) {
                                quitintent.putExtra("quitefamilyTag", 32);
                            } else {
                                quitintent.putExtra("quitefamilyTag", 31);
                            }
                            sendBroadcast(quitintent);
                            finish();
                        }
                    }
                } else {
                    displayToast(response.getMsg());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            displayToast(R.string.net_error);
        }

        /**
         * Malformed JSON yields null, which onSuccess skips because of its null check.
         */
        @Override
        public Familylist parseJson(String src) {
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

    private final class NameChangeReceiver extends BroadcastReceiver {
        // 刷新昵称
        @Override
        public void onReceive(Context context, Intent intent) {
            tvFamilyName.setText(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyName());
        }
    }

    /**
     * Loads the babies and starts the member fetch, with a fallback to the cached response when
     * the request fails.
     */
    class GetBabyHandler extends CustomHttpResponseHandler<GetBabyListResp> {
        /**
         * Status -1 marks a cached replay, which skips the ret check. Both branches clear the list
         * first, so the old babies and members are dropped before the member handler appends the
         * new members.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, GetBabyListResp response) {
            // -1 表示数据来自本地缓存
            if (statusCode == -1) {
                list.clear();
                list.addAll(response.getData());
                // Counts the babies only: 0 or 1 baby gives true, 2 or more gives false.
                isOneBaby = list.size() > 1 ? false : true;
                setAdapter();
                Log.d("Family", "sendMembeRequst    onSuccess");
                sendMembeRequst();// 调用成员接口
            } else if (statusCode == 200 && response != null) {
                if ("0".equals(response.getRet())) {
                    list.clear();
                    list.addAll(response.getData());
                    isOneBaby = list.size() > 1 ? false : true;
                    setAdapter();
                    Log.d("Family", "sendMembeRequst    onSuccess");
                    sendMembeRequst();// 调用成员接口
                } else {
                    displayToast(response.getMsg());
                }
            }
        }

        /**
         * The cache key is host + "baby/getBabyList.do" + family id, the same key parseJson
         * writes. A cached body is replayed through onSuccess with -1, so the member request still
         * runs offline.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            displayToast(R.string.net_error);
            Log.d("Family", "sendMembeRequst    onFailure");
            ACache mCache = BaseActivity.getmCache();
            String src = mCache.getAsString(MainApplication.getInstance().getConfig().host + "baby/getBabyList.do"
                    + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
            LogBabyShow.d("打出来"+src);
            if (src != null) {
                try {
                    Gson gson = new Gson();
                    GetBabyListResp getBabyListResp = gson.fromJson(src, GetBabyListResp.class);
                    onSuccess(-1, null, getBabyListResp);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The raw body is cached before parsing, whatever its ret value. A later failure therefore
         * replays the last body the server returned.
         */
        @Override
        public GetBabyListResp parseJson(String src) {
            GetBabyListResp babyResp = null;
            ACache mCache = BaseActivity.getmCache();
            mCache.put(MainApplication.getInstance().getConfig().host + "baby/getBabyList.do" + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId(), src);
            try {
                Gson gson = new Gson();
                babyResp = gson.fromJson(src, GetBabyListResp.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return babyResp;
        }
    }

    // 退出家庭
    class UnJoinFamilyHandler extends CustomHttpResponseHandler<UnJoinFamily> {
        /**
         * On ret "0" the flag is stored before the family list is requested, because
         * GetFamilyListHandler reads it to decide whether to broadcast and finish.
         * getFamilyListNow shows the dialog again right after it is dismissed here.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, UnJoinFamily response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (statusCode == 200 && response != null) {
                if ("0".equals(response.getRet())) {
                    //退出家庭操作，处理首页
                    MainApplication.getInstance().getPrefs().edit().putBoolean("unJoinFamilySuccess", true).commit();
                    getFamilyListNow();
                } else {
                    displayToast(response.getMsg());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            displayToast(R.string.net_error);
        }

        @Override
        public UnJoinFamily parseJson(String src) {
            UnJoinFamily response = null;
            try {
                Gson gson = new Gson();
                response = gson.fromJson(src, UnJoinFamily.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    // 家庭成员
    public class GetMemberHandler extends CustomHttpResponseHandler<FamilyMember> {
        /**
         * Appends to the list without clearing it, relying on GetBabyHandler having just cleared
         * it and added the babies. The entry whose trimmed member id matches the current user
         * copies its nickname and icon to the user object. In a cached replay this copy happens
         * only while a network connection is active.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, FamilyMember response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // -1 表示数据来自本地缓存
            if (statusCode == -1) {
                list.addAll(response.getData());
                setAdapter();
                if(FunctionUtil.isActiveNetwork(FamilyActivity.this)){
                    for (Member member : response.getData()) {
                        if (member.getMemberId().trim().equals(MainApplication.getInstance().getUser_2().getId().trim())) {
                            if (MainApplication.getInstance().getUser_2() != null) {
                                MainApplication.getInstance().getUser_2().setName(member.getNickname());
                                MainApplication.getInstance().getUser_2().setIconUrl(member.getIconUrl());
                                break;
                            }
                        }
                    }
                }
            } else if (statusCode == 200 && response != null) {
                if ("0".equals(response.getRet())) {
                    list.addAll(response.getData());
                    setAdapter();
                    for (Member member : response.getData()) {
                        if (MainApplication.getInstance().getUser_2() != null&&MainApplication.getInstance().getUser_2().getId() != null
                                &&member.getMemberId().trim().equals(MainApplication.getInstance().getUser_2().getId().trim())) {
                            if (MainApplication.getInstance().getUser_2() != null) {
                                MainApplication.getInstance().getUser_2().setName(member.getNickname());
                                MainApplication.getInstance().getUser_2().setIconUrl(member.getIconUrl());
                                break;
                            }
                        }
                    }
                } else {
                    displayToast(response.getMsg());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Uses the cache key host + "family/getMember.do" + family id, matching parseJson. A
            // cached body is replayed as status -1.
            displayToast(R.string.net_error);
            ACache mCache = BaseActivity.getmCache();
            String src = mCache.getAsString(MainApplication.getInstance().getConfig().host + "family/getMember.do"
                    + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
            if (src != null) {
                try {
                    Gson gson = new Gson();
                    FamilyMember babyShowBean = gson.fromJson(src, FamilyMember.class);
                    onSuccess(-1, null, babyShowBean);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public FamilyMember parseJson(String src) {
            FamilyMember babyListResp = null;
            LogBabyShow.d("===GetMember==" + src);
            ACache mCache = BaseActivity.getmCache();
            mCache.put(MainApplication.getInstance().getConfig().host + "family/getMember.do"
                    + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId(), src);

            try {
                Gson gson = new Gson();
                babyListResp = gson.fromJson(src, FamilyMember.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return babyListResp;
        }
    }
    //修改家庭信息
    /**
     * 获取家庭空间详情
     */
    private void getSpaceDetail() {
        // Independent of the baby and member chain. Its handler may dismiss the shared dialog
        // before that chain finishes.
        if (dialog != null) {
            dialog.show();
        }
        RequestParams params = new RequestParams();
        params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
        NetClient.get(MainApplication.getInstance().getConfig().host + "family/getSpaceDetail.do", params, new GetSpaceHander());
    }

    /**
     * Shows the remaining space and, when the family can still be extended and a promotion URL
     * exists, turns the label into a link to it.
     */
    class GetSpaceHander extends CustomHttpResponseHandler<SpaceDetailBean> {
        @Override
        public void onSuccess(int statusCode, Header[] headers, SpaceDetailBean response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (statusCode == 200) {
                if (response != null ){
                    if("0".equals(response.getRet())&&response.getData()!=null) {

                        // Bytes are converted to GiB by dividing by 1024 three times. For example,
                        // 5368709120 bytes gives 5.0, shown as "5.00G". String.format uses the
                        // default locale for the decimal separator.
                        double space = Double.valueOf(response.getData().getFamilyResidualSpace())/1024/1024/1024;
                        tvFamilySpace.setText(String.format("%.2f", space)+"G");

                        extendSpaceUrl = response.getData().getExtendSpaceUrl();
                        // The icon and click are added only when the space is not extended yet and
                        // the URL is non-empty. The click opens SaleActivity with the URL followed
                        // by the family id, then closes this screen.
                        if(!response.getData().isExtendSpace()
                                && extendSpaceUrl != null && !extendSpaceUrl.isEmpty()){
                            Drawable drawable= getResources().getDrawable(R.drawable.pop_kuorong);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvFamilySpace.setCompoundDrawables(drawable, null, null, null); //设置左图标
                            tvFamilySpace.setCompoundDrawablePadding(SystemUtils.dip2px(FamilyActivity.this,5));
                            tvFamilySpace.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(FamilyActivity.this, SaleActivity.class);
                                    intent.putExtra("loadurl", extendSpaceUrl
                                            + MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }else{
                        displayToast(response.getMsg());
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            displayToast(R.string.net_error);
        }

        @Override
        public SpaceDetailBean parseJson(String src) {
            SpaceDetailBean response = null;
            try {
                Gson gson = new Gson();
                response = gson.fromJson(src, SpaceDetailBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return response;
        }

    }
    /**
     * 修改家庭名字和头像
     */
    private void updateFamily() {
        // Each field is sent only when it is non-empty. iconUrl is set only by a successful
        // upload, and familyName only by the rename dialog's OK button. With neither set, only the
        // family id is sent.
        RequestParams params = new RequestParams();
        params.add("familyId", MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
        if(!TextUtils.isEmpty(iconUrl)){
            params.add("iconUrl",iconUrl);
        }
        if(!TextUtils.isEmpty(familyName)){
            params.add("familyName",familyName);
        }
        NetClient.get(MainApplication.getInstance().getConfig().host + "family/updateFamily.do", params, new UpdateFamilyHandler());
    }
    /**
     * On ret "0" it sets the "updateFamily" flag, copies the new name and icon into the in-memory
     * current family, refreshes the family list and closes this screen. Non-zero ret shows the
     * server message.
     */
    class UpdateFamilyHandler extends CustomHttpResponseHandler<UpdateFamilyResp>{
        @Override
        public void onSuccess(int statusCode, Header[] headers, UpdateFamilyResp response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (statusCode == 200 && response != null) {
                if ("0".equals(response.getRet())) {
                    MainApplication.getInstance().getPrefs().edit().putBoolean("updateFamily", true).commit();
                    if(!TextUtils.isEmpty(familyName)){
                        MainApplication.getInstance().getUser_2().getCurrentFamily().setFamilyName(familyName);
                    }
                    if(!TextUtils.isEmpty(iconUrl)){
                        MainApplication.getInstance().getUser_2().getCurrentFamily().setFamilyIcon(iconUrl);
                    }
                    //更新家庭列表后关闭页面
                    getFamilyList(false);
                    finish();
                }else{
                    displayToast(response.getMsg());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            displayToast(R.string.net_error);
        }

        @Override
        public UpdateFamilyResp parseJson(String src) {
            UpdateFamilyResp resp = null;
            try {
                Gson gson = new Gson();
                resp = gson.fromJson(src, UpdateFamilyResp.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }
    /**
     * @return 检查输入为空的文本框修改情况
     */
    private boolean checkChange(){
        // The local boolean shadows the familyName field. The nickname rule is checked only when
        // the text differs from familyBean's name, while the 1–16 length rule is always applied.
        // For example, an unchanged "Home" skips the nickname check and passes with length 4. Any
        // 20-character name fails with a toast.
        boolean familyName = false;
        String famileName = tvFamilyName.getText().toString();
        if(!famileName.equals(familyBean.getFamilyName())){
            //如果输入的内容与原来相同，未改变，则不必检测。而且打开软件后一直没有修改，直接保存也可以
            familyName = StringUtil.isNickName(famileName);
            if(!familyName){
                //如果输入的昵称是非法，返回提示，停止保存家庭信息
                displayToast(R.string.familyname_wrong);
                return familyName;
            }
        }
        if(famileName.length()<1 || famileName.length()>16){
            //如果输入的昵称长度非法，返回提示，停止保存家庭信息
            familyName = false;
            displayToast(R.string.familyname_wrong);
        }else{
            familyName = true;
        }
        return familyName;
    }
    //返回键先关闭头像选择框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open head picker. Skipping super keeps the key from reaching the
        // default handling that would close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && selectView!=null && selectView.getVisibility() == View.VISIBLE) {
            selectView.setVisibility(View.GONE);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 接收到数据，准备更新界面
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK camera result is handled. Other codes and cancelled results leave
        // filepath unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    handleDataFromCamera(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * filepath is the local path of a newly chosen icon, from either the camera or the album.
     * iconUrl is its uploaded URL. type is 7 while an album pick is pending.
     */
    private String filepath;
    private String iconUrl;
    private int type;
    /**
     * 从camera中获取返回数据
     * @param data
     */
    private void handleDataFromCamera(Intent data) {
        // The "imgPath" extra becomes filepath, so the next save uploads it. The preview here does
        // not pass imageOptions, so the page's placeholder and caching settings do not apply to
        // it.
        filepath = data.getStringExtra("imgPath");
        ImageLoader.getInstance().displayImage("file://"+filepath,imgHeadPortrait);
    }
}
