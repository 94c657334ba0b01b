/*
 * Lets a user set up a first baby by picking boy, girl or pregnancy, skip that step, join an
 * existing family or log out. A sex choice disables the options, stores a code in babySex and,
 * after 500 ms, opens FirstAddBabyActivity with that code. Skip sets isSkip and sends an addFamily
 * request; AddFamilyHandler then stores the returned family on the application user and reads
 * isSkip to choose HomeActivity or FirstAddBabyActivity. Logout goes through a confirm dialog, a
 * logout request, and LogoutDataHandler, which opens LoginActivity on success.
 */
package com.mivaro.babeshow.core.babyinfo.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.util.QQIntegrated;
import com.mivaro.babeshow.core.babyinfo.model.resp.AddFamilyResp;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.ArrayList;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

/**
 *首次添加宝宝页面
 */
public class AddBabyActivity extends BeforeHomeActivity implements View.OnClickListener{

	
	/**
	 * Prefix for the raw response log written in AddFamilyHandler.parseJson.
	 */
	private String TAG = "AddBabyActivity=";
	private TextView tvBoy;
	private TextView tvGirl;
	private TextView tvPregnancy;
	private TextView tvAddExsitFamily;
 	/**
 	 * Each drawable gets its bounds set once in initView, because setCompoundDrawables draws using
 	 * the drawable's own bounds.
 	 */
 	private Drawable imgBoy,imgGirl,imgPregnancy,imgPregnancySelect,imgBoySelect,imgGirlSelect ;
 	/**
 	 * Created on the first sex choice and reused for every later delayed launch.
 	 */
 	Handler handler;
	/**
	 * Copied from the "guide" preference (default false) and decides whether a sex choice also
	 * sets "guide_new_family".
	 */
	private boolean isGuide;
 	/**
 	 * Sex code sent to the server and passed on as an extra: "1" boy, "0" girl, "2" pregnancy;
 	 * null until a choice is made.
 	 */
 	private String babySex;
 	private TextView tvLoginOut,tvSkip;
 	private String from;
	/**
	 * Read only when the addFamily response arrives, so a sex choice made after skip but before
	 * the response sends it down the FirstAddBabyActivity branch.
	 */
	private boolean isSkip=false;

 	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_addbaby);
		initView();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the statistics service can pair start and
		// end.
		StatService.onPageStart(this, "首次添加宝宝页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "首次添加宝宝页面");
	}

	private void initView() {
		from=getIntent().getStringExtra("from");
 		tvBoy=(TextView)findViewById(R.id.tv_boy);
 		tvBoy.setOnClickListener(this);
 		tvGirl=(TextView)findViewById(R.id.tv_girl);
 		tvGirl.setOnClickListener(this);
 		tvPregnancy=(TextView)findViewById(R.id.tv_pregnancy);
 		tvPregnancy.setOnClickListener(this);
 		tvAddExsitFamily=(TextView)findViewById(R.id.tv_add_exsit_family);
 		tvLoginOut=(TextView)findViewById(R.id.login_out);
 		tvSkip=(TextView)findViewById(R.id.txt_skip);
 		tvSkip.setOnClickListener(this);
 		tvLoginOut.setOnClickListener(this);
 		tvAddExsitFamily.setOnClickListener(this);
		// Read once here, so a later change to the preference is not seen until the activity is
		// recreated.
		isGuide=MainApplication.getInstance().getPrefs().getBoolean("guide", false);
 		imgBoy = getResources().getDrawable(R.drawable.yd_image_boy);
		imgBoy.setBounds(0, 0, imgBoy.getMinimumWidth(), imgBoy.getMinimumHeight());
		imgGirl = getResources().getDrawable(R.drawable.yd_image_gril);
		imgGirl.setBounds(0, 0, imgGirl.getMinimumWidth(), imgGirl.getMinimumHeight());
		imgPregnancy = getResources().getDrawable(R.drawable.yd_image_pregnancy);
		imgPregnancy.setBounds(0, 0, imgPregnancy.getMinimumWidth(), imgPregnancy.getMinimumHeight());
		imgPregnancySelect = getResources().getDrawable(R.drawable.yd_image_pregnancy_select);
		imgPregnancySelect.setBounds(0, 0, imgPregnancySelect.getMinimumWidth(), imgPregnancySelect.getMinimumHeight());
		imgBoySelect = getResources().getDrawable(R.drawable.yd_image_boy_select);
		imgBoySelect.setBounds(0, 0, imgBoySelect.getMinimumWidth(), imgBoySelect.getMinimumHeight());
		imgGirlSelect = getResources().getDrawable(R.drawable.yd_image_gril_select);
		imgGirlSelect.setBounds(0, 0, imgGirlSelect.getMinimumWidth(), imgGirlSelect.getMinimumHeight());
	}
 

	/**
	 * Resets all three options to the unselected icon, so returning to this screen shows no choice
	 * marked.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		tvBoy.setCompoundDrawables(null, imgBoy, null, null);
		tvGirl.setCompoundDrawables(null, imgGirl, null, null);
		tvPregnancy.setCompoundDrawables(null, imgPregnancy, null, null);
		LogBabyShow.d("onRestart添加宝宝页面");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.login_out:
				showLogoutDialog();
				break;
			case R.id.txt_skip:
				// Set before the request so the response handler takes the HomeActivity branch.
				isSkip=true;
				sendaddFamilyRequest();
				break;
			case R.id.tv_boy:

				if(isGuide == true){

					/**
					 *  设置新老用户的标志
					 */

					MainApplication.getInstance().putBoolean("guide_new_family", true);
				}


				// Only the chosen option shows its selected icon; the other two are reset in case
				// an earlier choice was marked.
				tvBoy.setCompoundDrawables(null, imgBoySelect, null, null);
				tvGirl.setCompoundDrawables(null, imgGirl, null, null);
				tvPregnancy.setCompoundDrawables(null, imgPregnancy, null, null);

				// All four options stay disabled until the delayed runnable in fillInfo re-enables
				// them, so a second tap cannot queue another launch.
				tvBoy.setEnabled(false);
				tvGirl.setEnabled(false);
				tvPregnancy.setEnabled(false);
				tvAddExsitFamily.setEnabled(false);
				babySex="1";
				// Clears any earlier skip so a response still pending takes the
				// FirstAddBabyActivity branch.
				isSkip=false;
				fillInfo();
				break;
			case R.id.tv_girl:

				if(isGuide == true){

					/**
					 *  设置新老用户的标志
					 */

					MainApplication.getInstance().putBoolean("guide_new_family", true);
				}


				tvBoy.setCompoundDrawables(null, imgBoy, null, null);
				tvGirl.setCompoundDrawables(null, imgGirlSelect, null, null);
				tvPregnancy.setCompoundDrawables(null, imgPregnancy, null, null);

				tvBoy.setEnabled(false);
				tvGirl.setEnabled(false);
				tvPregnancy.setEnabled(false);
				tvAddExsitFamily.setEnabled(false);
				// Same steps as the boy case with the girl icon and code "0".
				babySex="0";
				isSkip=false;
				fillInfo();
				break;
			case R.id.tv_pregnancy:

				if(isGuide == true){

					/**
					 *  设置新老用户的标志
					 */

					MainApplication.getInstance().putBoolean("guide_new_family", true);
				}


				tvBoy.setCompoundDrawables(null, imgBoy, null, null);
				tvGirl.setCompoundDrawables(null, imgGirl, null, null);
				tvPregnancy.setCompoundDrawables(null, imgPregnancySelect, null, null);

				tvBoy.setEnabled(false);
				tvGirl.setEnabled(false);
				tvPregnancy.setEnabled(false);
				tvAddExsitFamily.setEnabled(false);
				// Same steps as the boy case with the pregnancy icon and code "2".
				babySex="2";
				isSkip=false;
				fillInfo();
				break;
			case R.id.tv_add_exsit_family:
				Intent intent = new Intent(AddBabyActivity.this,JoinFamilyActivity.class);
		    	startActivity(intent);
				break;
		}
	}
	/**
	 * Confirming logs out of QQ when that was the login source, closes the dialog and sends a GET
	 * to logout.do; LogoutDataHandler decides the result. Cancel only closes the dialog.
	 */
	private void showLogoutDialog() {

		final NiftyDialogBuilder logoutdialog = NiftyDialogBuilder.getInstance(AddBabyActivity.this);
		logoutdialog
				.withButton1Text("确定")
				.withButton2Text("取消")
				.withMessage("确认注销吗?")
				.withEffect(Effectstype.RotateBottom)
				.withDuration(200)
				.setButton1Click(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final String loginfrom = MainApplication
										.getInstance().getPrefs().getString("loginfrom", "");

								// Written as "QQ".equals so a missing preference, read as "",
								// simply skips the QQ logout.
								if ("QQ".equals(loginfrom)) {

									QQIntegrated.logout();
								}
								logoutdialog.dismiss();

								NetClient.get(MainApplication.getInstance()
												.getConfig().host + "logout.do", null,
										new LogoutDataHandler());
							}
						})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						logoutdialog.dismiss();
					}
				}).show();
	}




	/**进入编辑宝宝基本信息模块*/
	private void fillInfo() {
		if(handler==null){
			handler=new Handler();
		}
		// The 500 ms delay leaves the selected icon visible before the next screen opens; the
		// runnable re-enables the options and launches with babySex only, without a familyId.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tvBoy.setEnabled(true);
				tvGirl.setEnabled(true);
				tvPregnancy.setEnabled(true);
				tvAddExsitFamily.setEnabled(true);
				String actionType=MainApplication.getInstance().getPrefs().getString("actionType", "addBaby");
				MainApplication.getInstance().putBoolean("guide_new_family", true);
				Intent intentguide = new Intent(AddBabyActivity.this,FirstAddBabyActivity.class);
				intentguide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentguide.putExtra("babySex",babySex);

				startActivity(intentguide);


			}
		}, 500);
	}
	
	/**
	 * Builds a family named after the current user, with "的家" appended, plus empty baby fields and
	 * joinType "1", and sends it as a GET; getUser_2 must already be set.
	 */
	private void sendaddFamilyRequest() {
    	
        
        String familyName = MainApplication.getInstance()
				.getUser_2().getName()+"的家";
        String userUrl = MainApplication.getInstance()
				.getUser_2().getIconUrl();
        RequestParams params = new RequestParams();
		params.add("familyName", familyName);
		// familyIcon is left out entirely when the user has no icon URL.
		if (!TextUtils.isEmpty(userUrl)) {
			params.add("familyIcon", userUrl);
		}
		params.add("babyName", "");
		// When skip is pressed before any choice, babySex is null and the parameter is added with
		// a null value.
		if (TextUtils.isEmpty(babySex)) {
			params.add("babySex", null);
		} else {
			params.add("babySex", babySex);
		}
		params.add("babyBirthday", "");
		params.add("babyIconUrl", "");
		params.add("parentRole", "");
		params.add("constellation", "");
		params.add("joinType", "1");
		
		NetClient.get(MainApplication.getInstance().getConfig().host
						+ "family/addFamily.do", params,
				new AddFamilyHandler());
    }
    
   
    /**
     * Handles the addFamily response, reading the outer activity's babySex and isSkip at the
     * moment the response arrives.
     */
    class AddFamilyHandler extends CustomHttpResponseHandler<AddFamilyResp> {
 
		@Override
		public AddFamilyResp parseJson(String src) {
		LogBabyShow.d(TAG + "===AddFamilyResp=" + src);
			// Malformed JSON yields null, which onSuccess treats the same as no response.
			try {
				Gson gson = new Gson();
				return gson.fromJson(src, AddFamilyResp.class);
			} catch (JsonSyntaxException e) {
				
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
                              AddFamilyResp response) {

			LogBabyShow.d("addfamily onSuccess statusCode==" + statusCode);
			// Only HTTP 200 with ret "0" changes anything; any other ret is dropped without a
			// message.
			if (statusCode == 200 && response != null) {
				String ret = response.getRet();
				
				if ("0".equals(ret)) {
					// The new family becomes the current family and replaces the whole family list
					// with a one-element list.
					MainApplication.getInstance().getUser_2()
							.setCurrentFamily(response.getData());
					ArrayList<FamilylistBean> familylistBeans = new ArrayList<FamilylistBean>();
					familylistBeans.add(response.getData());
					MainApplication.getInstance().getUser_2()
							.setFamilyList(familylistBeans);

					/**
					 *  设置新老用户的标志
					 */

					MainApplication.getInstance().putBoolean("guide_new_family", true);
					if(isSkip){

						Intent intentguide = new Intent(AddBabyActivity.this,HomeActivity.class);
						intentguide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentguide);
						// Finishing removes this screen so back from HomeActivity does not return
						// to it.
						AddBabyActivity.this.finish();

					}else {

						/**
						 *  设置新老用户的标志
						 */

						MainApplication.getInstance().putBoolean("guide_new_family", true);
						Intent intentguide = new Intent(AddBabyActivity.this,FirstAddBabyActivity.class);
						intentguide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Unlike the delayed launch in fillInfo, this path also passes the new
						// familyId.
						intentguide.putExtra("familyId",response.getData().getFamilyId());
						intentguide.putExtra("babySex",babySex);
						startActivity(intentguide);
					}

				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
				// Any network or HTTP failure shows the generic network error toast.
				displayToast(R.string.net_error);
				LogBabyShow.d("addfamily statusCode==" + statusCode);
			}
		}
 
 
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogBabyShow.d("销毁页面添加宝宝页面");
	}

	/**
	 * Parses the logout reply; on ret "0" it saves the current family id and opens LoginActivity,
	 * otherwise it shows the server message.
	 */
	private final class LogoutDataHandler extends CustomHttpResponseHandler<Basebean> {

		@Override
		public Basebean parseJson(String src) {
			// Catches every exception, not only JSON syntax errors, and returns null, which
			// onSuccess ignores.
			try {
				Gson gson = new Gson();
				return gson.fromJson(src, Basebean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			displayToast(R.string.net_error);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, Basebean response) {

			if (statusCode == 200 && response != null) {
				String errorMsg = response.getMsg();
				String ret = response.getRet();
				if ("0".equals(ret)) {
					if (MainApplication.getInstance().getUser_2() != null
							&& MainApplication.getInstance().getUser_2()
							.getCurrentFamily() != null) {
						// The id is saved only when both the user and the current family exist;
						// commit writes it synchronously before LoginActivity starts.
						MainApplication
								.getInstance()
								.getPrefs()
								.edit()
								.putString(
										"lastfamilyId",
										MainApplication.getInstance()
												.getUser_2()
												.getCurrentFamily()
												.getFamilyId()).commit();
					}
					Intent in = new Intent(AddBabyActivity.this,LoginActivity.class);
					startActivity(in);
					AddBabyActivity.this.finish();
				} else {
					// A non-zero ret keeps the user here and shows the server's msg text.
					displayToast(errorMsg);
				}
			}
		}
	}
}
