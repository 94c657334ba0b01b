/*
 * Fetches the signed-in account and then the account's family list, and opens the screen that fits
 * the result. Creating the object starts the account request at once. The account handler then
 * sends the family-list request after any status-200 success and after any failure. The
 * family-list handler dismisses the caller's dialog and, on a successful non-empty list, starts
 * HomeActivity when a familyId is stored in preferences and SelectFamilyActivity when none is. On
 * an empty list it stores an "addFamily" action and starts AddBabyActivity.
 */
package com.mivaro.babeshow.core.Logon.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyinfo.activity.SelectFamilyActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.home.model.AccountInfo;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.util.List;

import org.apache.http.Header;

/**
 * 获取用户的账号信息，以及获取用户的家庭列表
 * 
 */
public class GetAccountInfo {

	/**
	 * Used only from the family-list handler, to start the next activity.
	 */
	private Context mContext;
	private String Tag = "GetAccountInfoutils ===";
	/**
	 * May be null; both family-list callbacks check it before dismissing it.
	 */
	private Dialog dialog;

	/**
	 * The constructor has a side effect: the account request is in flight as soon as the object
	 * exists, so callers only need to construct it.
	 */
	public GetAccountInfo(Context mcontext,Dialog mdialog) {
		super();
		mContext = mcontext;
		dialog = mdialog;
		// 获取用户信息
		NetClient.post(MainApplication.getInstance().getConfig().host
				+ "account/getAccount.do", null, new GetAccountDataHandler());
	}

	private final class GetAccountDataHandler extends
			CustomHttpResponseHandler<AccountInfo> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				AccountInfo response) {
			
			LogBabyShow.d(Tag + "onSuccess getAccount= " );
			
			// The family list is requested whenever the status is 200, before the response is
			// checked. A success callback with any other status requests nothing, so the dialog is
			// never dismissed.
			if (statusCode == 200) {
				sendGetFamilyListHandler();
				if (response != null) {
					String errorMsg = response.getMsg();
					// The account id is stored only when the message is exactly "成功", and
					// getData() must then be non-null.
					if ("成功".equals(errorMsg)) {
						String accountId = response.getData().getAccountId();// 用户id
						response.getData().getNickName();
						response.getData().getPhoneNo();
						response.getData().getIconUrl();
						
						MainApplication.getInstance().getUser_2().setId(accountId);
						
					}
				} 
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			// A failed account lookup still moves on to the family-list step, so the dialog is
			// still dismissed there.
			sendGetFamilyListHandler();
		}

		@Override
		public AccountInfo parseJson(String src) {
			LogBabyShow.d(Tag + "parseJson getAccount= " + src);
			AccountInfo info = null;

			try {
				Gson gson = new Gson();
				info = gson.fromJson(src, AccountInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
	}
	
	/***  获取用户的家庭列表
	 */
	private void sendGetFamilyListHandler() {
		NetClient.get(MainApplication.getInstance().getConfig().host
				+ "family/getFamilyList.do", null, new GetFamilyListHandler());
	}
	
	private final class GetFamilyListHandler extends
			CustomHttpResponseHandler<Familylist> {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				Familylist response) {
			// The dialog is closed on every success callback, whatever the status or contents,
			// before routing happens.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			
			LogBabyShow.d(Tag + "onSuccess getFamilyList= " + response);
			if (statusCode == 200) {
				if (response != null) {
					response.getRet();
					String errorMsg = response.getMsg();
					// 家庭列表获取成功
					if ("成功".equals(errorMsg)) {
						List<FamilylistBean> familyList = response.getData();
						MainApplication.getInstance().getUser_2().getId();
						if (familyList != null && familyList.size() > 0) {
							LogBabyShow.d(Tag + "familyList 11size="+ familyList.size());
				
							MainApplication.getInstance().getUser_2().setFamilyList(familyList);
							// The stored id picks the current family: with "f2" stored and a list
							// of f1 and f2, f2 becomes current. If no entry matches, the current
							// family is left as it was, but HomeActivity still starts.
							String familyId = MainApplication.getInstance().getPrefs().getString("familyId", "");
							if(!TextUtils.isEmpty(familyId)){
								for(FamilylistBean mfb:familyList){
									LogBabyShow.d(Tag + "familyList for  userId="+ mfb.getCreatorId());
									if(familyId.equals(mfb.getFamilyId())){
										MainApplication.getInstance().getUser_2().setCurrentFamily(mfb);
										break;
									}
								}
								
								
								Intent it = new Intent(mContext, HomeActivity.class);
								mContext.startActivity(it);
							}else{
								Intent it = new Intent(mContext, SelectFamilyActivity.class);
								mContext.startActivity(it);
							}
							
						} else {
							Intent it = new Intent(mContext, AddBabyActivity.class);
							// The action type is committed synchronously, so it is already in
							// preferences when AddBabyActivity starts.
							MainApplication
							.getInstance()
							.getPrefs()
							.edit()
							.putString("actionType",
									"addFamily").commit();
							mContext.startActivity(it);
						}
						
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String errorResponse) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}

		@Override
		public Familylist parseJson(String src) {
			LogBabyShow.d(Tag + "parseJson getFamilyList= " + src);
			Familylist familylist = null;
			try {
				Gson gson = new Gson();
				familylist = gson.fromJson(src, Familylist.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return familylist;
		}
	}
}
