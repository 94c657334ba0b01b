/*
 * Lets the user rename the current family and change its icon, then saves the changes to the
 * server. On creation it fills the name and icon from the application's current family and fetches
 * the remaining storage space. A new name comes from an input dialog. A new picture comes either
 * from the camera screen, through onActivityResult, or from the album picker, whose choice
 * onResume reads back through a shared-preference flag and the application's result list. Save
 * runs checkChange, uploads a chosen picture through UpdateFileTask to get iconUrl, then calls
 * updateFamily. On success it updates the in-memory family and closes the screen.
 */
package com.mivaro.babeshow.core.family.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.babyinfo.UpdateFileTask;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyinfo.model.resp.UpdateFamilyResp;
import com.mivaro.babeshow.core.family.model.SpaceDetailBean;
import com.mivaro.babeshow.core.photo.TakePicActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.StringUtil;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 家庭设置
 */

public class FamilySetActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tvFamilyName;

    private ImageView imgBack;

    private TextView tvSave;

    private RoundImageView imgHeadPortrait;

    // 头像对话框
    private View selectView;

    /**
     * Stub for the avatar source chooser; it is inflated on the first icon tap and kept in
     * selectView.
     */
    private ViewStub selectHeadStub;

    // 通过相册
    private TextView tvLocaAlbum;
    // 拍照
    private TextView tvTakePhoto;
    // 头像取消
    private Button btnCancle;

    // 编辑family name
    private String familyName;
    /**
     * The name dialog is built on the first tap of the family name and reused on later taps.
     */
    private AlertDialog alertDialog;
    private Button btnDialogOk;
    private Button btnDialogCancle;
    private EditText etDialogEtinput;

    /**
     * Local path of the newly chosen picture, set by the camera result or by the album pick in
     * onResume. It stays null until one of them supplies a path, and a non-null value makes save
     * upload the picture before updating.
     */
    private String filepath;
    /**
     * Stays null unless an upload succeeds. While it is empty, updateFamily leaves out the iconUrl
     * parameter.
     */
    private String iconUrl;

    // 键类别
    private int type;

    /**
     * Loading dialog from initView. It is shown before each network call and dismissed by both
     * handlers on success and on failure.
     */
    private Dialog dialog;
    private TextView tvFamilySpace;

    private FamilylistBean familyBean;

    public static final int EDIT_NAME = 9;

    /**
     * Request code for the camera screen, matched again in onActivityResult.
     */
    public static final int TAKE_PHOTO_CODE = 8;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_update_family);
        initView();
        // setData2View writes into views looked up in initView, so it must run after initView.
        setData2View();
        getSpaceDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "家庭设置页");
    }

    /**
     * The loading dialog only shows if initView has already created it. The result is handled by
     * GetSpaceHander, which fills tvFamilySpace.
     */
    private void getSpaceDetail() {
        if (dialog != null) {
            dialog.show();
        }
        RequestParams params = new RequestParams();
        params.add("familyId", MainApplication.getInstance().getUser_2()
                .getCurrentFamily().getFamilyId());
        NetClient.get(MainApplication.getInstance().getConfig().host
                + "family/getSpaceDetail.do", params, new GetSpaceHander());
    }

    private void setData2View() {
        familyBean = MainApplication.getInstance().getUser_2()
                .getCurrentFamily();
        tvFamilyName.setText(familyBean.getFamilyName());
        if (!TextUtils.isEmpty(familyBean.getFamilyIcon())) {
            ImageLoader.getInstance().displayImage(familyBean.getFamilyIcon(),
                    imgHeadPortrait);
        }

    }

    private void initView() {
        dialog = getLoadingDialog(this);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvSave = (TextView) findViewById(R.id.tv_ok);
        imgHeadPortrait = (RoundImageView) findViewById(R.id.img_headportrait);
        tvFamilyName = (TextView) findViewById(R.id.tv_family_name);
        selectHeadStub = (ViewStub) findViewById(R.id.select_head);
        tvFamilySpace = (TextView) findViewById(R.id.tv_familyspace);
        tvFamilyName.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        imgHeadPortrait.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            finish();
            break;
        case R.id.tv_ok:// 保存
            // checkChange shows its own toast on failure, so nothing else happens when it returns
            // false.
            if (checkChange()) {
                if (filepath != null) {
                    if (dialog != null) {
                        dialog.show();
                    }
                    // Both upload outcomes go on to updateFamily. On failure the message is
                    // toasted and iconUrl keeps whatever it held before, so the request carries
                    // only the name if one was entered.
                    GetFileUrlReq mFileUrlReq = new GetFileUrlReq(true, filepath);
                    UpdateFileTask updateFileTask = new UpdateFileTask(
                            mFileUrlReq, new UpdateFileTask.UploadListenner() {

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
                    updateFileTask.getFileUrl();

                } else {
                    if (dialog != null) {
                        dialog.show();
                    }
                    updateFamily();
                }
            }

            break;
        case R.id.tv_family_name:
            // The hint is set to the family name only when the dialog is first built; reopening
            // the dialog reuses that hint.
            if (alertDialog == null) {
                View view = LayoutInflater.from(this).inflate(
                        R.layout.dialog_input_view, null);
                btnDialogCancle = (Button) view
                        .findViewById(R.id.button_cancel);
                btnDialogOk = (Button) view.findViewById(R.id.button_ok);
                etDialogEtinput = (EditText) view.findViewById(R.id.et_input);
                btnDialogCancle.setOnClickListener(this);
                btnDialogOk.setOnClickListener(this);
                etDialogEtinput.setHint(familyBean.getFamilyName().trim());
                AlertDialog.Builder alertBuidler = new AlertDialog.Builder(this);
                alertBuidler.setView(view);
                alertDialog = alertBuidler.create();
                if (alertDialog != null) {
                    alertDialog.show();
                }
            } else {
                if (alertDialog != null) {
                    alertDialog.show();
                }
            }
            break;
        case R.id.img_headportrait:// 头像
            if (selectView == null) {
                // A ViewStub can be inflated only once, so the inflated view is kept. It is hidden
                // right away so that the toggle below makes it visible on this first tap.
                selectView = selectHeadStub.inflate();
                selectView.setVisibility(View.GONE);
                tvLocaAlbum = (TextView) selectView
                        .findViewById(R.id.tv_localalbum);
                tvTakePhoto = (TextView) selectView
                        .findViewById(R.id.tv_takephoto);
                btnCancle = (Button) selectView
                        .findViewById(R.id.btn_select_cancle);
                selectView.findViewById(R.id.img_transparent)
                        .setOnClickListener(this);
                tvLocaAlbum.setOnClickListener(this);
                tvTakePhoto.setOnClickListener(this);
                btnCancle.setOnClickListener(this);
            }
            int visibility = selectView.getVisibility();
            if (visibility == View.VISIBLE) {
                selectView.setVisibility(View.GONE);
            } else {
                selectView.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.img_transparent:
            selectView.setVisibility(View.GONE);
            break;
        case R.id.button_cancel:
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            break;
        case R.id.button_ok:
            // Empty input sets familyName to "", which updateFamily leaves out of the request. The
            // label keeps its old text, so checkChange sees no name change.
            familyName = etDialogEtinput.getText().toString().trim();
            if (!TextUtils.isEmpty(familyName)) {
                tvFamilyName.setText(familyName);
            } else {
                Toast.makeText(FamilySetActivity.this, "您未修改家庭名称",
                        Toast.LENGTH_SHORT).show();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            break;
        case R.id.tv_localalbum:// 本地相片
            selectView.setVisibility(View.GONE);
            // Marks an album pick as pending so onResume reads the picker's result when this
            // screen comes back. The picker is started without a request code, so its choice never
            // reaches onActivityResult.
            type = 7;
            Intent categoryIntent = new Intent(this, SeleteDirActivity.class);
            categoryIntent.putExtra("type", 7);
            categoryIntent.putExtra("total", "1");
            startActivity(categoryIntent);
            break;
        case R.id.tv_takephoto:// 拍照
            selectView.setVisibility(View.GONE);
            Intent intent = new Intent(FamilySetActivity.this,
                    TakePicActivity.class);
            UITool.openWindowForResult(FamilySetActivity.this, intent,
                    TAKE_PHOTO_CODE);
            break;
        case R.id.btn_select_cancle:
            selectView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Compares the label text with the stored family name. A changed name must pass
     * StringUtil.isNickName. An unchanged name with no new picture gives a "not modified" toast.
     * In both remaining cases the name must then be 1 to 16 chars long. For example, an unchanged
     * 5-char name with a new picture skips the nickname check and passes the length check.
     */
    private boolean checkChange() {
        boolean flag = false;
        String famileName = tvFamilyName.getText().toString();
        if (!famileName.equals(familyBean.getFamilyName())) {
            boolean isFamilyName = StringUtil.isNickName(famileName);
            if (!isFamilyName) {
                displayToast(R.string.familyname_wrong);
                return flag;
            }
        } else if (TextUtils.isEmpty(filepath)) {
            displayToast("你尚未修改家庭信息");
            return flag;
        }
        if (famileName.length() < 1 || famileName.length() > 16) {
            displayToast(R.string.familyname_wrong);
            return flag;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "家庭设置页");
        // The pick is read only when type is 7 and the "updateHeadView" preference is true. Both
        // are then reset, the first item of the shared result list is taken as the new picture,
        // and the list is replaced with an empty one. If the flag is still false, type stays 7 and
        // the check repeats on each resume.
        if (type == 7) {
            boolean isReferesh = MainApplication.getInstance().getPrefs()
                    .getBoolean("updateHeadView", false);
            if (isReferesh) {
                type = 0;
                MainApplication.getInstance().getPrefs().edit()
                        .putBoolean("updateHeadView", false).commit();
                ImportImageItem imageItem = MainApplication
                        .getInstance().getResultList().get(0);
                filepath = imageItem.getImage();
                ImageLoader.getInstance().displayImage("file://" + filepath,
                        imgHeadPortrait);
                MainApplication.getInstance().setResultList(
                        new ArrayList<ImportImageItem>());
            }
        }

    }

    /**
     * Sent as a GET with the current family's id. Only non-empty values of iconUrl and familyName
     * are added, so the server receives just what changed.
     */
    private void updateFamily() {
        RequestParams params = new RequestParams();
        params.add("familyId", MainApplication.getInstance().getUser_2()
                .getCurrentFamily().getFamilyId());
        if (!TextUtils.isEmpty(iconUrl)) {
            params.add("iconUrl", iconUrl);
        }
        if (!TextUtils.isEmpty(familyName)) {
            params.add("familyName", familyName);
        }
        NetClient.get(MainApplication.getInstance().getConfig().host
                + "family/updateFamily.do", params, new UpdateFamilyHandler());
    }

    class UpdateFamilyHandler extends CustomHttpResponseHandler<UpdateFamilyResp> {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                UpdateFamilyResp response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The change is applied only for status 200 with ret "0". A null response, which
            // parseJson returns for malformed JSON, only dismisses the dialog and shows no toast.
            if (statusCode == 200 && response != null) {
                if ("0".equals(response.getRet())) {
                    // The "updateFamily" preference flag is set, and the sent values are copied
                    // into the in-memory current family so that the session shows the new name and
                    // icon.
                    MainApplication.getInstance().getPrefs().edit()
                            .putBoolean("updateFamily", true).commit();
                    if (!TextUtils.isEmpty(familyName)) {
                        MainApplication.getInstance().getUser_2()
                                .getCurrentFamily().setFamilyName(familyName);
                    }
                    if (!TextUtils.isEmpty(iconUrl)) {
                        MainApplication.getInstance().getUser_2()
                                .getCurrentFamily().setFamilyIcon(iconUrl);
                    }
                    getFamilyList(false);
                    finish();
                } else {
                    displayToast(response.getMsg());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            displayToast(R.string.net_error);
        }

        @Override
        public UpdateFamilyResp parseJson(String src) {
            // Returns null when Gson cannot parse the body; onSuccess treats that as no response.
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

    class GetSpaceHander extends CustomHttpResponseHandler<SpaceDetailBean> {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                SpaceDetailBean response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (statusCode == 200 && response != null) {
                if ("0".equals(response.getRet())) {
                    // The remaining space is parsed as a double and divided by 1024 three times to
                    // give gigabytes. For example, 1610612736 / 1073741824 = 1.5, which is shown
                    // as "1.50G".
                    double spaceLong = Double.valueOf(response.getData()
                            .getFamilyResidualSpace())
                            / 1024 / 1024 / 1024;
                    tvFamilySpace.setText(String.format("%.2f", spaceLong) + "G");
                } else {
                    displayToast(response.getMsg());
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, String errorResponse) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            displayToast(R.string.net_error);
        }

        @Override
        public SpaceDetailBean parseJson(String src) {
            // Returns null on malformed JSON, so onSuccess skips the display.
            SpaceDetailBean resp = null;
            try {
                Gson gson = new Gson();
                resp = gson.fromJson(src, SpaceDetailBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent keyEvent) {
        boolean result = false;
        // While the chooser is visible, back only hides it and super is not called, so the screen
        // stays open. All other keys go through the normal handling.
        if (keycode == KeyEvent.KEYCODE_BACK && selectView != null
                && selectView.getVisibility() == View.VISIBLE) {
            selectView.setVisibility(View.GONE);
        } else {
            result = super.onKeyDown(keycode, keyEvent);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and only the camera request code is acted on.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case TAKE_PHOTO_CODE: // 拍照
                handleDataFromCamera(data);
                break;

            default:
                break;
            }
        }
    }

    private void handleDataFromCamera(Intent data) {
        filepath = data.getStringExtra("imgPath");
        ImageLoader.getInstance().displayImage("file://" + filepath,
                imgHeadPortrait);
    }
}
