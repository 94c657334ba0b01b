/*
 * Lets the user change one baby's name, sex, birthday and avatar, then save the changes or delete
 * the baby on the server. getData reads the baby detail from the intent and splits its birthday
 * into numbers. initView and setData2View then fill the screen from those fields. Click handlers
 * open the name dialog, sex dialog, date picker and avatar picker, which change only local fields
 * and views. Saving checks the edits with isUpdate, uploads a newly chosen avatar first when
 * filepath is set, then calls updateBaby. Deleting calls delBaby. Both server handlers, on ret
 * "0", set the "updateBaby" preference flag, call getFamilyList(true) and finish.
 */
package com.mivaro.babeshow.core.family.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.utils.DatePickerDialogUtils;
import com.mivaro.babeshow.core.babyinfo.UpdateFileTask;
import com.mivaro.babeshow.core.babyinfo.model.req.GetFileUrlReq;
import com.mivaro.babeshow.core.babyinfo.model.resp.DelBabyResp;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetlBabyDetailResp;
import com.mivaro.babeshow.core.babyinfo.model.resp.UpdateBabyResp;
import com.mivaro.babeshow.core.photo.TakePicActivity;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.StringUtil;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.Calendar;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

public class EditBabyActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView imgBack;
    
    private TextView tvSave;
    
    private TextView tvBabyName;
    
    private TextView tvBabyBirthday;
    
    private TextView tvLocaAlbum;
    
    private TextView tvTakePhoto;
    
    /**
     * Request code handled in onActivityResult by reading the "babyname" extra, the same key
     * EditNameActivity puts in its result.
     */
    public static final int EDIT_NAME = 9;
    
    private RelativeLayout babySexView;
    
    /**
     * Holds the avatar source panel; it is inflated the first time the avatar is tapped and cached
     * in selectView.
     */
    private ViewStub selectHeadStub;
    
    private View selectView;
    
    /**
     * Local path of a newly taken or picked avatar; when it is non-empty, saving uploads it before
     * sending the update.
     */
    private String filepath;
    
    private Dialog dialog;
    
    private Button btnCancle;
    
    private Button btnDelBaby;
    
    /**
     * Set to 7 when the album picker is opened, so that onResume knows to look for the picked
     * image on return.
     */
    private int type;
    
    private Button btnDialogCancle;
    
    private Button btnDialogOk;
    
    private AlertDialog alertDialog;
    
    private AlertDialog sexalertDialog;
    
    private EditText etDialogEtinput;
    
    private TextView sexgirl;
    
    private TextView sexboy;
    
    private TextView sexpregnancy;
    
    private TextView tvBabySex;
    
    /**
     * Sex code sent as "sex" on save: "0" girl, "1" boy, "2" pregnancy, as set by initView and the
     * sex dialog.
     */
    private String sexType;
    
    private String babySex;
    
    private String babyName;
    
    /**
     * Current avatar URL from the server detail, shown by setData2View when it is non-empty.
     */
    private String iconUrl;
    
    /**
     * Starts as the server birthday string, then is overwritten with the display form such as
     * "2014年5月9日".
     */
    private String birthday;
    
    private String constellation;
    
    private GetlBabyDetailResp.BabyDetail babyDetail;
    
    public static final int TAKE_PHOTO_CODE = 8;
    
    private RoundImageView imgHeadPortrait;
    
    /**
     * URL returned by a successful avatar upload; updateBaby sends "iconUrl" only when this is
     * set.
     */
    private String updateIconUrl;
    
    private boolean isOneBaby;
    
    /**
     * Birthday value sent to the server: the original server string until a date is picked, then a
     * "Y-M-D" string.
     */
    private String babyBirthday;
    
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(150)).cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.image_touxiang_default).build();
    
    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        setContentView(R.layout.activity_editbaby);
        // getData must run first, because initView reads isOneBaby and babySex, and setData2View
        // reads the parsed date and name.
        getData();
        initView();
        setData2View();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPageEnd(this, "编辑宝宝信息页");
    }
    
    private void setData2View()
    {
        tvBabyName.setText(babyName);
        // For year 2014, month 5, day 9 this gives "2014年5月9日". The server form stays in
        // babyBirthday.
        birthday = year + "年" + month + "月" + day + "日";
        constellation = StringUtil.getConstellation(month, day);
        tvBabyBirthday.setText(String.format(getResources().getString(R.string.birthday_constellation),
                birthday, constellation));
        if (!TextUtils.isEmpty(iconUrl))
        {
            ImageLoader.getInstance().displayImage(iconUrl, imgHeadPortrait, imageOptions);
        }
    }
    
    /**
     * Stored birthday parsed in getData; isUpdate compares the selected date against these values.
     */
    private int year;
    
    private int month;
    
    private int day;
    
    /**
     * Today's date, with a 1-based month, taken when the screen opens.
     */
    private int mYear;
    
    private int mMonth;
    
    private int mDay;
    
    /**
     * Last date chosen in the picker; starts equal to the stored date, so an untouched birthday
     * counts as unchanged.
     */
    private int selectYear;
    
    private int selectMonth;
    
    private int selectDay;
    
    private void getData()
    {
        // The intent must carry a "babyDetail" extra, or the field reads below fail.
        babyDetail = (GetlBabyDetailResp.BabyDetail)getIntent().getExtras().getSerializable("babyDetail");
        isOneBaby = getIntent().getExtras().getBoolean("isOneBaby");
        
        babyName = babyDetail.getBabyName();
        babySex = babyDetail.getBabySex();
        birthday = babyDetail.getBirthday();
        constellation = babyDetail.getConstellation();
        // The birthday must look like "yyyy-MM-dd ..." with a space after the day. For "2014-05-09
        // 00:00:00" this gives 2014, 5 (from "05") and 9. Without a space, indexOf(" ") returns -1
        // and substring throws.
        year = Integer.valueOf(birthday.substring(0, birthday.indexOf("-")));
        month = Integer.valueOf(birthday.substring(birthday.indexOf("-") + 1, birthday.lastIndexOf("-")));
        day = Integer.valueOf(birthday.substring(birthday.lastIndexOf("-") + 1, birthday.indexOf(" ")));
        
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); // 获取当前年份
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month used elsewhere.
        mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
        
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        iconUrl = babyDetail.getIconUrl();
        babyBirthday = birthday;
    }
    
    private void initView()
    {
        dialog = getLoadingDialog(this);
        imgBack = (ImageView)findViewById(R.id.img_back);
        tvSave = (TextView)findViewById(R.id.tv_ok);
        imgHeadPortrait = (RoundImageView)findViewById(R.id.img_headportrait);
        tvBabyName = (TextView)findViewById(R.id.tv_baby_name);
        tvBabyBirthday = (TextView)findViewById(R.id.tv_baby_birthday);
        tvBabySex = (TextView)findViewById(R.id.tv_baby_sex);
        babySexView = (RelativeLayout)findViewById(R.id.rl_baby_sex);
        btnDelBaby = (Button)findViewById(R.id.btn_del_baby);
        selectHeadStub = (ViewStub)findViewById(R.id.select_head);
        
        babySexView.setOnClickListener(this);
        tvBabyName.setOnClickListener(this);
        tvBabyBirthday.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvBabySex.setOnClickListener(this);
        imgHeadPortrait.setOnClickListener(this);
        btnDelBaby.setOnClickListener(this);
        
        // With only one baby in the family, the delete button is hidden.
        if (isOneBaby)
        {
            btnDelBaby.setVisibility(View.GONE);
        }
        // Codes "0" and "1" map to girl and boy, and any other code becomes "2". If the stored
        // code is neither "0", "1" nor "2", sexType then differs from babySex, and isUpdate counts
        // that as a change.
        if (babySex.equals("0"))
        {
            sexType = "0";
            tvBabySex.setText("女孩");
        }
        else if (babySex.equals("1"))
        {
            sexType = "1";
            tvBabySex.setText("男孩");
        }
        else
        {
            sexType = "2";
            tvBabySex.setText("孕期");
        }
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onPageStart(this, "编辑宝宝信息");
        // After the album picker returns, the "updateHeadView" flag shows whether an image was
        // chosen. Both the flag and type are reset so that one pick is applied only once.
        if (type == 7)
        {
            boolean isReferesh =
                MainApplication.getInstance().getPrefs().getBoolean("updateHeadView", false);
            if (isReferesh)
            {
                type = 0;
                MainApplication.getInstance().getPrefs().edit().putBoolean("updateHeadView", false).commit();
                // Uses the first entry of the shared result list, then replaces the list with an
                // empty one so it is not reused.
                ImportImageItem imageItem =
                    MainApplication.getInstance().getResultList().get(0);
                filepath = imageItem.getImage();
                ImageLoader.getInstance().displayImage("file://" + filepath, imgHeadPortrait);
                MainApplication.getInstance().setResultList(new ArrayList<>());
            }
        }
        
    }
    
    /**
     * Receives the date picker result as message 56, with "year", "month" and "day" in its data
     * bundle.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 56:// 日期选择结果
                selectYear = msg.getData().getInt("year");
                selectMonth = msg.getData().getInt("month");
                selectDay = msg.getData().getInt("day");
                birthday = selectYear + "年" + selectMonth + "月" + selectDay + "日";
                // Months and days are not zero-padded, so picking 2015, 3, 7 sends "2015-3-7".
                babyBirthday = selectYear + "-" + selectMonth + "-" + selectDay;
                constellation = StringUtil.getConstellation(selectMonth, selectDay);
                tvBabyBirthday.setText(String.format(getResources()
                        .getString(R.string.birthday_constellation), birthday, constellation));
                
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.img_back:// 返回按钮
            finish();
            break;
        case R.id.tv_baby_birthday:
            StringBuffer sb = new StringBuffer();
            // A stored 2014-05-09 goes out as "2014年5月9日". This always uses the stored date, not
            // the last selection.
            sb.append(year).append("年").append(month).append("月").append(day).append("日");
            // The picker reports the chosen date back through mHandler.
            DatePickerDialogUtils.show(EditBabyActivity.this, mHandler, true, sb.toString());
            break;
        
        case R.id.img_headportrait:// 更新头像
            // A ViewStub can be inflated only once, so the panel is kept in selectView. It starts
            // hidden so the toggle below shows it on the first tap.
            if (selectView == null)
            {
                selectView = selectHeadStub.inflate();
                selectView.setVisibility(View.GONE);
                tvLocaAlbum = (TextView)selectView.findViewById(R.id.tv_localalbum);
                tvTakePhoto = (TextView)selectView.findViewById(R.id.tv_takephoto);
                btnCancle = (Button)selectView.findViewById(R.id.btn_select_cancle);
                
                selectView.findViewById(R.id.img_transparent).setOnClickListener(this);
                tvLocaAlbum.setOnClickListener(this);
                tvTakePhoto.setOnClickListener(this);
                btnCancle.setOnClickListener(this);
            }
            int visibility = selectView.getVisibility();
            if (visibility == View.VISIBLE)
            {
                selectView.setVisibility(View.GONE);
            }
            else
            {
                selectView.setVisibility(View.VISIBLE);
            }
            
            break;
        
        case R.id.tv_baby_name:// 编辑宝宝姓名
            
            // The name dialog is built once and reused. Each time it opens, its hint is set back
            // to the stored name.
            if (alertDialog == null)
            {
                View view = LayoutInflater.from(EditBabyActivity.this).inflate(R.layout.dialog_input_view, null);
                btnDialogCancle = (Button)view.findViewById(R.id.button_cancel);
                btnDialogOk = (Button)view.findViewById(R.id.button_ok);
                etDialogEtinput = (EditText)view.findViewById(R.id.et_input);
                
                btnDialogCancle.setOnClickListener(this);
                btnDialogOk.setOnClickListener(this);
                etDialogEtinput.setHint(babyDetail.getBabyName());
                AlertDialog.Builder alertBuidler = new AlertDialog.Builder(this);
                alertBuidler.setView(view);
                // 创建AlertDialog
                alertDialog = alertBuidler.create();
                alertDialog.show();
            }
            else
            {
                etDialogEtinput.setHint(babyDetail.getBabyName());
                alertDialog.show();
            }
            
            break;
        
        case R.id.rl_baby_sex:
            
            // The sex dialog is built once and reused. Each option click dismisses it and sets
            // sexType.
            if (sexalertDialog == null)
            {
                View view = LayoutInflater.from(EditBabyActivity.this).inflate(R.layout.dialog_sex_view, null);
                sexgirl = (TextView)view.findViewById(R.id.sex_girl);
                sexboy = (TextView)view.findViewById(R.id.sex_boy);
                sexpregnancy = (TextView)view.findViewById(R.id.sex_pregnancy);
                
                sexgirl.setOnClickListener(this);
                sexboy.setOnClickListener(this);
                sexpregnancy.setOnClickListener(this);
                
                tvBabySex.setHint(babyDetail.getBabySex());
                
                AlertDialog.Builder alertBuidler = new AlertDialog.Builder(this);
                alertBuidler.setView(view);
                // 创建AlertDialog
                sexalertDialog = alertBuidler.create();
                sexalertDialog.setCancelable(true);
                sexalertDialog.show();
            }
            else
            {
                tvBabySex.setHint(babyDetail.getBabySex());
                sexalertDialog.show();
            }
            
            break;
        case R.id.tv_ok://保存
            // isUpdate shows its own toast when it returns false, so nothing else happens here in
            // that case.
            boolean ret = isUpdate();
            if (ret)
            {
                
                // With a new avatar, the update is sent only after the upload succeeds, so the
                // update can carry the new URL. On upload failure the loading dialog is closed and
                // the message is shown.
                if (!TextUtils.isEmpty(filepath))
                {
                    dialog.show();
                    GetFileUrlReq mFileUrlReq = new GetFileUrlReq(true, filepath);
                    UpdateFileTask updateFileTask = new UpdateFileTask(mFileUrlReq, new UpdateFileTask.UploadListenner()
                    {
                        @Override
                        public void uploadSuccess(String url)
                        {
                            updateIconUrl = url;
                            updateBaby();
                        }
                        
                        @Override
                        public void uploadFail(String returnMsg)
                        {
                            if (dialog != null && dialog.isShowing())
                            {
                                dialog.dismiss();
                            }
                            displayToast(returnMsg);
                            
                        }
                    });
                    
                    updateFileTask.getFileUrl();
                }
                else
                {
                    // No loading dialog is shown on this path. The response handler dismisses the
                    // dialog only if it is showing.
                    updateBaby();
                }
            }
            
            break;
        // 删除弹框
        case R.id.btn_del_baby:
            // The baby is deleted only after the first button confirms; the loading dialog shown
            // there is closed by DelBabyHander.
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(EditBabyActivity.this);
            dialogBuilder.withButton1Text("确定").withButton2Text("取消").withMessage("是否删除宝宝?")
                    .withEffect(Effectstype.RotateBottom).withDuration(200)
                    .setButton1Click(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialogBuilder.dismiss();
                            if (dialog != null)
                            {
                                dialog.show();
                            }
                            delBaby();
                        }
                    }).setButton2Click(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialogBuilder.dismiss();
                        }
                    }).show();
            break;
        
        case R.id.img_transparent:// 取消更換頭像
            selectView.setVisibility(View.GONE);
            break;
        case R.id.button_cancel:// 取消更改宝宝小名
            alertDialog.dismiss();
            break;
        case R.id.button_ok:// 确定更改宝宝小名
            // An empty trimmed input leaves the name unchanged. A name of 1 to 10 characters is
            // accepted, so an 11-character name is rejected with a toast. The dialog closes in
            // each case.
            String inputName = etDialogEtinput.getText().toString().trim();
            if (!TextUtils.isEmpty(inputName))
            {
                if (inputName.length() > 10 || inputName.length() < 1)
                {
                    displayToast(R.string.nickname_wrong);
                }
                else
                {
                    tvBabyName.setText(inputName);
                }
                
            }
            else
            {
                displayToast("您未修改宝宝小名");
            }
            alertDialog.dismiss();
            break;
        // The sex options change only the label and sexType; nothing reaches the server until
        // save.
        case R.id.sex_girl:// 性别选项
            sexalertDialog.dismiss();
            tvBabySex.setText("女孩");
            sexType = "0";
            break;
        case R.id.sex_boy:
            sexalertDialog.dismiss();
            tvBabySex.setText("男孩");
            sexType = "1";
            break;
        case R.id.sex_pregnancy:
            sexalertDialog.dismiss();
            tvBabySex.setText("孕期");
            sexType = "2";
            break;
        case R.id.tv_localalbum:
            Intent categoryIntent = new Intent(this, SeleteDirActivity.class);
            // type 7 makes onResume read the picked image from the application's result list after
            // the picker returns.
            type = 7;
            categoryIntent.putExtra("type", type);
            categoryIntent.putExtra("total", "1");
            startActivity(categoryIntent);
            selectView.setVisibility(View.GONE);
            break;
        case R.id.tv_takephoto:
            selectView.setVisibility(View.GONE);
            Intent intent = new Intent(this, TakePicActivity.class);
            // The photo path comes back through onActivityResult under TAKE_PHOTO_CODE.
            UITool.openWindowForResult(this, intent, TAKE_PHOTO_CODE);
            break;
        
        case R.id.btn_select_cancle:
            selectView.setVisibility(View.GONE);
            break;
        
        default:
            break;
        }
    }
    
    /**
     * 判断是否修改了信息
     * 
     * @return true，有更新，false没有更新
     */
    private boolean isUpdate()
    {
        
        // A name that differs from the stored one must pass StringUtil.isNickName, or saving stops
        // here.
        if (!tvBabyName.getText().toString().trim().equals(babyDetail.getBabyName()))
        {
            boolean isName = StringUtil.isNickName(tvBabyName.getText().toString());
            if (!isName)
            {
                displayToast(R.string.nickname_wrong);
                return false;
            }
        }
        
        int nameCount = babyDetail.getBabyName().toString().trim().length();
        
        if (nameCount < 1 && nameCount > 20)
        {
            
            displayToast(R.string.nickname_wrong);
        }
        else if (tvBabyName.getText().toString().trim().equals(babyDetail.getBabyName())
                && selectYear == year && selectMonth == month && selectDay == day
                && TextUtils.isEmpty(filepath) && babySex.equals(sexType))
        {
            // Reached when the name, selected date, avatar path and sex code all match the
            // original, so there is nothing to send.
            displayToast("您未修改宝宝信息");
        }
        else
        {
            
            // Any difference leads here. For example, changing only the sex from "0" to "1"
            // returns true.
            return true;
        }
        
        // Reached after either toast above, so nothing is saved.
        return false;
    }
    
    /**
     * Handles the update response. The loading dialog is closed first. ret "0" finishes the
     * screen, any other ret shows the server message, and a null response (unparsable JSON) does
     * nothing more.
     */
    class UpdateBabyHandler extends CustomHttpResponseHandler<UpdateBabyResp>
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, final UpdateBabyResp response)
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            if (statusCode == 200 && null != response)
            {
                String ret = response.getRet();
                if ("0".equals(ret))
                {
                    // Sets a preference flag recording that baby data changed, then asks for the
                    // family list again before closing.
                    MainApplication.getInstance().getPrefs().edit().putBoolean("updateBaby", true).commit();
                    getFamilyList(true);
                    finish();
                }
                else
                {
                    displayToast(response.getMsg());
                }
            }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                final String errorResponse)
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            displayToast(R.string.net_error);
        }
        
        @Override
        public UpdateBabyResp parseJson(String src)
        {
            LogBabyShow.d("=updateBaby=======" + src);
            UpdateBabyResp resp = null;
            try
            {
                Gson gson = new Gson();
                resp = gson.fromJson(src, UpdateBabyResp.class);
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
                
            }
            return resp;
        }
    }
    
    /**
     * Sends every field on each save, changed or not, as query parameters of a GET request.
     */
    private void updateBaby()
    {
        RequestParams params = new RequestParams();
        params.add("familyId", babyDetail.getFamilyId());
        params.add("babyId", babyDetail.getBabyId());
        // The name is sent as displayed, without trimming.
        params.add("babyName", tvBabyName.getText().toString());
        
        params.add("birthday", babyBirthday);
        params.add("sex", sexType);
        if (!TextUtils.isEmpty(updateIconUrl))
        {
            params.add("iconUrl", updateIconUrl);
        }
        params.add("constellation", constellation);
        NetClient.get(MainApplication.getInstance().getConfig().host + "baby/updateBaby.do", params,
                new UpdateBabyHandler());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key code 4 is the back key. While the avatar panel is visible, back only hides the panel
        // and returns without calling super, so the screen stays open.
        if (keyCode == 4)
        {
            boolean b = true;
            if (selectView != null)
            {
                if (selectView.getVisibility() == View.VISIBLE)
                {
                    selectView.setVisibility(View.GONE);
                    b = false;
                }
            }
            
            if (!b)
            {
                return false;
            }
            
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Success is handled the same way as in UpdateBabyHandler. Errors close the loading dialog and
     * show a toast.
     */
    public class DelBabyHander extends CustomHttpResponseHandler<DelBabyResp>
    {
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, DelBabyResp response)
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            if (statusCode == 200 && null != response)
            {
                String ret = response.getRet();
                if ("0".equals(ret))
                {
                    MainApplication.getInstance().getPrefs().edit().putBoolean("updateBaby", true).commit();
                    getFamilyList(true);
                    finish();
                }
                else
                {
                    displayToast(response.getMsg());
                }
            }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                String errorResponse)
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            displayToast(R.string.net_error);
        }
        
        @Override
        public DelBabyResp parseJson(String src)
        {
            // Returns null when the body is not valid JSON, and onSuccess then does nothing after
            // closing the dialog.
            DelBabyResp resp = null;
            try
            {
                Gson gson = new Gson();
                resp = gson.fromJson(src, DelBabyResp.class);
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
                
            }
            return resp;
        }
    }
    
    /**
     * Sends only the family and baby ids; the caller has already shown the loading dialog.
     */
    private void delBaby()
    {
        RequestParams params = new RequestParams();
        params.add("familyId", babyDetail.getFamilyId());
        params.add("babyId", babyDetail.getBabyId());
        
        NetClient.get(MainApplication.getInstance().getConfig().host + "baby/delBaby.do", params,
                new DelBabyHander());
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied, so a cancelled photo leaves filepath and the avatar
        // unchanged.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            
            case TAKE_PHOTO_CODE:
                handleDataFromCamera(data);
                
                break;
            
            case EDIT_NAME:// 编辑名字
                String babyname = data.getStringExtra("babyname");
                // A name from this result is still checked by isUpdate before it is saved.
                tvBabyName.setText(babyname);
                break;
            }
        }
    }
    
    private void handleDataFromCamera(Intent data)
    {
        // Setting filepath here means the next save uploads this photo before updating the baby.
        filepath = data.getStringExtra("imgPath");
        ImageLoader.getInstance().displayImage("file://" + filepath, imgHeadPortrait, imageOptions);
    }
}
