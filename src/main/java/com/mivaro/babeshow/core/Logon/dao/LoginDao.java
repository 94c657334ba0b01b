/*
 * Sends the invite-related requests of the login flow through NetClient and reacts to each reply
 * with toasts, screen launches or updates to the application's user object. Joining a family is a
 * two-step chain: the join handler, on success, requests the family list, and that list handler
 * stores the list, makes the joined family current and broadcasts the change. TestIsLogin asks the
 * server for the account, then opens the family or circle join screen if logged in, or the login
 * screen with the invite data if not, and closes the calling activity. Every handler turns the
 * body into a model with Gson and does nothing on a 200 reply whose model is null.
 */
package com.mivaro.babeshow.core.Logon.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.impl.LoginInterface;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.babyshow.activity.ScanAddCircleActivity;
import com.mivaro.babeshow.core.babyshow.model.NewCircleBean;
import com.mivaro.babeshow.core.family.activity.AssociateFamilyActivity;
import com.mivaro.babeshow.core.family.model.JoinFamily;
import com.mivaro.babeshow.model.Basebean;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LoginDao implements LoginInterface{

	@Override
	public void AddCircle(String id,Context ctx) {
		// The handler keeps this context after the method returns and shows its toasts on it when
		// the reply arrives.
		final Context myctx=ctx;
		RequestParams params = new RequestParams();
		// The id argument goes out as inviteCode, not as a circle id.
		params.add("inviteCode", id);
		String classMothod = "circle/joinCircleByCode.do";
		String url = MainApplication.getInstance().getConfig().host+classMothod;		
		NetClient.get(url, params, new JoinAddCircleUrlHandler(myctx));
	}

	@Override
	public void AddInviteFamily(String id, String name,String urlStr,Context ctx) {
		final Context myctx=ctx;
		RequestParams params = new RequestParams();
		// The invite code is everything after the last '=' in urlStr, e.g. "a?inviteCode=k9" gives
		// "k9"; with no '=', lastIndexOf gives -1 and the whole string is used, and a trailing '='
		// gives an empty code.
		int pos_b=urlStr.lastIndexOf("=");
		int pos_e=urlStr.length();
		String url2=urlStr.substring(pos_b+1,pos_e);
		params.add("familyId", id);
		params.add("roleName", name);
		// "0" is the same value TestIsLogin uses to route to the family join screen.
		params.add("joinType", "0");
		params.add("inviteCode", url2);
		String classMothod = "family/joinFamily.do";
		String url = MainApplication.getInstance().getConfig().host+classMothod;		
		// The family id travels into the handler so the follow-up list request can select that
		// family as current.
		NetClient.get(url, params, new JoinFamilyHandler(id,myctx));
	}
	
	/**
	 * Reports a circle join only by toast: a fixed success text when ret is "0", otherwise the
	 * server's message; a non-200 status or an unparseable body shows nothing.
	 */
	class JoinAddCircleUrlHandler  extends CustomHttpResponseHandler<NewCircleBean>{
		private Context ctx;
		private JoinAddCircleUrlHandler(Context ctx){
			this.ctx=ctx;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, NewCircleBean json_get) {
			if(statusCode == 200){
				if(json_get!=null){
					if("0".equals(json_get.getRet())){								
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(ctx,"加入圈子成功", 0).show();

					}else {
						Toast.makeText(ctx,json_get.getMsg(), 0).show();
					}
				}				
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable error, String content) {
			// Network failures show the shared error string resource, not any server message.
			Toast.makeText(ctx,R.string.net_error, 0).show();
		}

		//解析json串为对象
		@Override
		public NewCircleBean parseJson(String json) {
			// Returns null when Gson rejects the body or the body is empty, and onSuccess then
			// ignores the reply.
			NewCircleBean data=null;
			try {
				Gson gson = new Gson();
				data=gson.fromJson(json, NewCircleBean.class);			

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	/**
	 * 加入家庭
	 */
	class JoinFamilyHandler extends CustomHttpResponseHandler<JoinFamily> {
		/**
		 * Id of the family just joined, handed on so the list handler can select it.
		 */
		private String familyId;
		private Context ctx;
		private JoinFamilyHandler(String familyId,Context ctx) {
			this.familyId=familyId;
			this.ctx=ctx;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JoinFamily joinFamily) {
			if (statusCode == 200) {
				if (joinFamily != null) {
					String	ret = joinFamily.getRet();
					if ("0".equals(ret)) {
						//请求家庭列表，更新全局user对象
						String url = MainApplication.getInstance().getConfig().host + "family/getFamilyList.do";
						// The family list is fetched only after a successful join, so the new
						// family is in the list when GetFamilyListHandler looks for it.
						NetClient.get(url, null,new GetFamilyListHandler(familyId,ctx));
					} else {
						Toast.makeText(ctx, joinFamily.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable error, String content) {
			Toast.makeText(ctx,R.string.net_error, Toast.LENGTH_SHORT).show();
		}

		//解析json串为对象
		@Override
		public JoinFamily parseJson(String json) {
			JoinFamily data=null;
			try {
				Gson gson = new Gson();
				data=gson.fromJson(json, JoinFamily.class);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return data;
		}
	}
	/**
	 * 测试是否登录
	 * @param joinType
	 */
	@Override
	public void TestIsLogin(final String joinType,final String inviteCode,final Context ctx){
		// The handler is anonymous so it reads joinType, inviteCode and ctx directly; ctx must be
		// an Activity, because the failure path and every 200 reply with a parsed body cast it and
		// call finish.
		NetClient.get(MainApplication.getInstance().getConfig().host + "account/getAccount.do", null, new CustomHttpResponseHandler<Basebean>(){
			@Override
			public void onSuccess(
					int statusCode,
					Header[] headers,
					Basebean json_getAcount) {
				//返回成功后，进行处理
				if(statusCode == 200){
					//解析后的数据不为空
					if(json_getAcount!=null){
						//返回结果：0表示登陆成功，否则未登录
						if("0".equals(json_getAcount.getRet())){
							//已经登录
							if(joinType.equals("0")){
								//0表示加入家庭
								Intent intent = new Intent(ctx,AssociateFamilyActivity.class);
								// joinType must not be null since it is compared with
								// joinType.equals; a value other than "0" or "1" opens no screen
								// but still finishes the activity.
								intent.putExtra("inviteCode", inviteCode);
								ctx.startActivity(intent);
							}
							else if(joinType.equals("1")){
								//1表示加入圈子
								Intent intent = new Intent(ctx,ScanAddCircleActivity.class);
								intent.putExtra("inviteCode",inviteCode);
								ctx.startActivity(intent);
							}
						}else{
							// Only this exact not-logged-in message opens the login screen with
							// the invite code and join type as extras; any other failure message
							// is only shown, and the toast below runs in both cases.
							if("没有登录".equals(json_getAcount.getMsg())){
								Intent in=new Intent(ctx,LoginActivity.class);
								//未登录，需要先登录:传给登录界面参数
								in.putExtra("wx_to_login_invite_code", inviteCode); 
								in.putExtra("wx_to_login_type",joinType);
								ctx.startActivity(in);
							}
							Toast.makeText(ctx,json_getAcount.getMsg(), Toast.LENGTH_SHORT).show();
						}
						((Activity)ctx).finish();
					}
				}
			}

			@Override
			public void onFailure(int statusCode,Header[] headers,Throwable error,String content) {
				//未知网络，打开登录连接
				Toast.makeText(ctx,R.string.net_error, Toast.LENGTH_SHORT).show();
				// Any network failure is handled like being logged out: the login screen opens
				// with the same extras as the not-logged-in case.
				Intent in=new Intent(ctx,LoginActivity.class);
				//未登录，需要先登录:传给登录界面参数
				in.putExtra("wx_to_login_invite_code", inviteCode);
				in.putExtra("wx_to_login_type", joinType);
				ctx.startActivity(in);
				((Activity)ctx).finish();
			}

			@Override
			public Basebean parseJson(String json) {
				Basebean data=null;
				try {
					Gson gson = new Gson();
					data=gson.fromJson(json, Basebean.class);

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return data;
			}
		});
	}
	/**
	 * 获取家庭列表
	 */
	public void getFamilyList(String familyId,Context ctx){
		// Same request as the one chained from JoinFamilyHandler, for callers that already know
		// which family id to select.
		String url = MainApplication.getInstance().getConfig().host + "family/getFamilyList.do";
		NetClient.get(url, null,new GetFamilyListHandler(familyId,ctx));
	}

	/**
	 * Applies a family list reply to the global user: the stored list is replaced only when ret is
	 * "0" and the list has at least one entry, then the first entry whose id equals familyId
	 * becomes current.
	 */
	private final class GetFamilyListHandler extends CustomHttpResponseHandler<Familylist> {
		private String familyId;
		private Context ctx;
		private GetFamilyListHandler(String familyId,Context ctx) {
			this.familyId=familyId;
			this.ctx=ctx;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, Familylist getFamilyListResult) {
			if (statusCode == 200) {
				if (getFamilyListResult != null) {
					String ret = getFamilyListResult.getRet();
					if ("0".equals(ret)) {
						List<FamilylistBean> familyList = new ArrayList<FamilylistBean>();
						familyList = getFamilyListResult.getData();
						if (familyList != null && familyList.size() > 0) {
							MainApplication.getInstance().getUser_2().setFamilyList(familyList);
							for(FamilylistBean family:familyList){
								// Each entry's getFamilyId() must be non-null; a null familyId
								// matches no entry.
								if(family.getFamilyId().equals(familyId)){

									// Both broadcasts go out only on a match and after the current
									// family is set; with no match the list is still replaced but
									// nothing is broadcast.
									MainApplication.getInstance().getUser_2().setCurrentFamily(family);
									Intent intent = new Intent();
									intent.setAction("change_family");
									ctx.sendBroadcast(intent);
									Intent intent2 = new Intent();
									intent2.setAction("broadcast_update_image");
									intent2.putExtra("type", "refresh");
									ctx.sendBroadcast(intent2);
									
									break;
								}
							}
						}
					}
				}

			}

			
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable error,String content) {
			// A failed list request leaves the stored family list and current family unchanged.
			Toast.makeText(ctx,R.string.net_error, 0).show();
		}

		@Override
		public Familylist parseJson(String json) {
			Familylist data=null;
			try {
				Gson gson = new Gson();
				data=gson.fromJson(json, Familylist.class);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return data;
		}

	}
}
