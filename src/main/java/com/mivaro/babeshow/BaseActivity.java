/*
 * Base class for the app's activities. onCreate registers the Sina, WeChat and QQ SDKs, stores the
 * shared ACache and dialog builder in static fields, and registers a receiver for the logged-out
 * broadcast, which onDestroy unregisters. getFamilyList sets the isRefreshAlbum flag and then
 * sends a GET request. GetFamilyListHandler later reads that flag, stores the parsed family list
 * on the application's user object, and announces each change by broadcast. Static helpers build
 * loading dialogs that other classes can use without an instance.
 */
package com.mivaro.babeshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.Logon.model.Familylist;
import com.mivaro.babeshow.core.Logon.model.FamilylistBean;
import com.mivaro.babeshow.core.Logon.util.QQIntegrated;
import com.mivaro.babeshow.core.Logon.util.SinaIntegrated;
import com.mivaro.babeshow.core.Logon.util.WeiXinIntegrated;
import com.mivaro.babeshow.core.netcache.ACache;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;

public abstract class BaseActivity extends FragmentActivity {

	public static final String DOWNLOAD_FILE_PREFIX = "download_";

	protected LayoutInflater mLayoutInflater;

	/**
	 * Static and so shared by every activity; each onCreate replaces it with ACache.get(this).
	 */
	protected static ACache mCache;
	/**
	 * Also static, so it points at the builder of whichever activity last ran onCreate or
	 * onResume.
	 */
	protected static NiftyDialogBuilder dialogBuilder = null;

	public static ACache getmCache() {
		return mCache;
	}

	public void setmCache(ACache mCache) {
		// Although written through this, the assignment changes the static field for every
		// instance.
		this.mCache = mCache;
	}

	/** 获取家庭列表后是否通知刷新相册 */
	private boolean isRefreshAlbum = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLayoutInflater = LayoutInflater.from(this);
		new SinaIntegrated(this).regToSina(this);
		// 微信注册
		new WeiXinIntegrated(this).regToWx();
		new QQIntegrated(this).regQQ(this);
		mCache = ACache.get(this);

		// Sets the shared builder here and again in onResume, so it follows the activity that is
		// currently in front.
		setDialogBuilder(NiftyDialogBuilder.getInstance(this));

		// 注册未登录的广播
		registerReceiver(mLoggedOutReceiver, new IntentFilter(
				"com.mivaro.babeshow.intent.action.LOGGED_OUT"));
	}

	/**
	 * 显示短时Toast
	 */
	public synchronized void displayToast(int resId) {
		Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		toast.show();
	}

	public synchronized void displayToast(CharSequence msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public NiftyDialogBuilder getDialogBuilder() {
		return dialogBuilder;
	}

	public void setDialogBuilder(NiftyDialogBuilder dialogBuilder) {
		this.dialogBuilder = dialogBuilder;
	}
	
	/**
	 * Calls finish on every activity in the application's set. It returns early when the set is
	 * null or empty, and it removes nothing from the set.
	 */
	public void clearActivities(){
		HashSet<Activity> activityList = MainApplication.getInstance().getActivityList();
		if (activityList == null || activityList.isEmpty()) {
			return;
		}
		Iterator<Activity> iterator = activityList.iterator();
		while (iterator.hasNext()) {
			iterator.next().finish();
		}
	}

	// 接收注销广播，未登录时跳转到登录页面，并关闭当前页面
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as false, so that broadcast only closes this activity.
			boolean nologin = intent.getBooleanExtra("00005", false);
			
			// When the flag is true, LoginActivity is started with CLEAR_TOP before this activity
			// finishes; otherwise the activity just finishes.
			if (nologin) {
				Intent intentlogin = new Intent(BaseActivity.this, LoginActivity.class);
				intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 跳转到app 登录页面
				startActivity(intentlogin);
				finish();
			}
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so subclasses that override onDestroy
		// must still call super.
		unregisterReceiver(mLoggedOutReceiver);
	}
	
	/**
	 * 获取加载等待对话框，可以取消对话框显示
	 */
	public static Dialog getLoadingDialog(Context context){
		return getLoadingDialog(context, null, true);
	}
	/**
	 * The text is set only when displayText is non-empty, so a null or empty value keeps the
	 * layout's own text. The cast below needs the img view's drawable to be an AnimationDrawable;
	 * any other drawable type throws ClassCastException.
	 */
	public static Dialog getLoadingDialog(Context context, String displayText, boolean cancelable){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.view_loading_dialog, null);
		ImageView image = (ImageView) v.findViewById(R.id.img);
		TextView loadingDialogText = (TextView)v.findViewById(R.id.tipTextView);
		if(!TextUtils.isEmpty(displayText)){
			loadingDialogText.setText(displayText);
		}
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(cancelable);
		
		AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
		animationDrawable.start();
		
		// 设置布局
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	
	/**
	 * 获取加载等待对话框，不可以取消对话框显示
	 */
	public static Dialog getNotCancleLoadingDialog(Context context){
		return getLoadingDialog(context, null, false);
	}
	
	/**
	 * 可通过子类重写此方法
	 */
	public void setLoadingDialogText(String text) {
		// Does nothing while the private loadingDialogText field is null.
		if(loadingDialogText !=null){
			loadingDialogText.setText(text);
		}
	}
	
	private TextView loadingDialogText;
	
	/**
	 * 获取家庭列表
	 * @param isRefreshAlbum 是否通知刷新相册
	 */
	public void getFamilyList(boolean isRefreshAlbum) {
		// The flag is stored before the request so that the handler can read it when the response
		// arrives.
		this.isRefreshAlbum = isRefreshAlbum;
		NetClient.get(MainApplication.getInstance().getConfig().host + "family/getFamilyList.do", null,
				new GetFamilyListHandler());
	}
	
	
	/**
	 * 获取一个空的图片文件，或者图片已下载的文件
	 */
	protected File getEmptyFile(String token) {
		File dir = FileUtils.createFolders();
		if (dir != null && dir.exists()) {
			return new File(dir, DOWNLOAD_FILE_PREFIX + token + ".jpg");
		}
		return null;
	}
	
	/**
	 * 获取家庭列表
	 */
	public class GetFamilyListHandler extends CustomHttpResponseHandler<Familylist> {

		@Override
		public void onSuccess(int statusCode, Header[] headers, Familylist response) {
			// Acts only when the response is non-null, ret is "0" and data is non-empty. Any other
			// response is dropped without a message.
			if (response != null) {
				String retCode = response.getRet();
				if ("0".equals(retCode)) {
					List<FamilylistBean> getdate = response.getData();
					if (getdate != null && getdate.size() > 0) {
						MainApplication.getInstance().getUser_2().setFamilyList(getdate);
						
						Intent intent = new Intent();
						intent.setAction("change_family");
						sendBroadcast(intent);
						
						// The refresh broadcast is sent once per request, and the flag is reset so
						// that later responses do not repeat it.
						if (isRefreshAlbum) {
							Intent changeIntent = new Intent();
							changeIntent.setAction("broadcast_update_image");
							changeIntent.putExtra("type", "refresh");
							sendBroadcast(changeIntent);
							isRefreshAlbum = false;
						}
						
						for(FamilylistBean bean : getdate){
							// Both ids are trimmed, so surrounding whitespace does not stop a
							// match. The loop stops at the first family that matches.
							if(bean.getFamilyId().trim().equals(MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId().trim())){
								MainApplication.getInstance().getUser_2().setCurrentFamily(bean);
								Intent intent2 = new Intent();
								intent2.setAction("change_family_name");
								sendBroadcast(intent2);
								break;
							}
						}
						
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable error, String responseString) {
			//网络不可用
			displayToast(R.string.net_error);
		}
		
		@Override
		public Familylist parseJson(String json) {
			Familylist resultBean = null;
			try {
				Gson gson = new Gson();
				resultBean = gson.fromJson(json, Familylist.class);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
			return resultBean;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics needs onResume and onPause called in pairs to measure page time.
		StatService.onResume(this);
		setDialogBuilder(NiftyDialogBuilder.getInstance(this));
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
