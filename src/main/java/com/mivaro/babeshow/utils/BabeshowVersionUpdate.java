/*
 * Decides whether to offer an app update and, if the user accepts, downloads the new package and
 * hands it to the system installer. The constructor seeds the version fields from shared
 * preferences, and a server reply parsed by GetNewVersionDataHandler can overwrite them; both
 * paths end in booleanUpdateVersion, which picks the forced dialog, the optional dialog or an
 * up-to-date toast. Accepting a dialog calls downLoadApk, which shows a progress dialog and starts
 * a worker thread in downloadFile. That thread writes the file into app-private storage and calls
 * install, which launches the installer and kills this process. isForce, set on the forced path,
 * decides whether the progress dialog can be cancelled and how download errors are reported.
 */
package com.mivaro.babeshow.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.mine.view.DownProgressBarDialog;
import com.mivaro.babeshow.core.welcome.model.VersionInfo;
import com.mivaro.babeshow.network.CustomHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lib.niftymodaldialogeffects.Effectstype;
import lib.niftymodaldialogeffects.NiftyDialogBuilder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BabeshowVersionUpdate {
	
	/**
	 * Prefix that log calls concatenate in front of their message text.
	 */
	private String TAG = "BabeshowVersionUpdate==";
	public static final String APK_NAME="Babeshow.apk";
	/**
	 * Set true only by the forced branch of booleanUpdateVersion and cleared again in install
	 * after the broadcast is sent.
	 */
	private boolean isForce = false;
	private float mCurrentVersionCode;
	private BaseActivity mContext;
	/**
	 * Each downloadFile call replaces this with a new thread.
	 */
	private Thread mThread;
	/**
	 * Created anew for every downLoadApk call and shared with the worker thread, which updates and
	 * dismisses it.
	 */
	private DownProgressBarDialog mDownProgressBarDialog;
	/**
	 * When true, the optional dialog gets a "don't remind" checkbox, the isShowVersion preference
	 * can suppress it, and the up-to-date toast is never shown.
	 */
	private boolean isFromHome;
	private String mCurrentVersionName;


	/**
	 * These mirror the data part of VersionInfo; a missing preference gives an empty string or
	 * false.
	 */
	private String versionNo;
	private String versionName;
	private String versionDesc;
	private String versionType;
	private String versionUrl;
	private boolean versionForce;
	/**
	 * With the default false, only the up-to-date toast can appear, and only when isFromHome is
	 * false.
	 */
	private boolean isUpdate;
	
	public BabeshowVersionUpdate(BaseActivity mContext,boolean isfromHome) {
		super();
		this.mContext = mContext;
		this.isFromHome = isfromHome;
		
		versionNo= MainApplication.getInstance().getPrefs().getString("babeshowversion_updateversionNo", "");
		versionName =  MainApplication.getInstance().getPrefs().getString("babeshowversion_updateversionName", "");
		versionDesc = MainApplication.getInstance().getPrefs().getString("babeshowversion_updateversionDesc", "");
		versionType = MainApplication.getInstance().getPrefs().getString("babeshowversion_updateversionType", "");
		versionUrl = MainApplication.getInstance().getPrefs().getString("babeshowversion_updateversionUrl", "");
		versionForce = MainApplication.getInstance().getPrefs().getBoolean("babeshowversion_updateversionForce", false);
		isUpdate = MainApplication.getInstance().getPrefs().getBoolean("babeshowversion_updateisUpdate", false);
		
		mCurrentVersionName = FunctionUtil.getVerName(mContext);
		// Runs the decision at once, so constructing the object can already show a dialog or a
		// toast on the given activity.
		booleanUpdateVersion();
	}
	
	
	
	

	/**
	 * Sends the device type, local version code, OS version and model as GET parameters to the
	 * configured host; GetNewVersionDataHandler processes the reply.
	 */
	private void getNewVersion() {
		RequestParams params = new RequestParams();
		params.put("deviceType", "0");
		// A float from getVerCode, which is -1 when the package lookup fails.
		params.put("appVersion", this.getVerCode(mContext));	//版本号
		params.put("osVersion", FunctionUtil.getTelphoneSysVersion(mContext));
		params.put("deviceMode", FunctionUtil.getTelphoneModels(mContext));
		NetClient.get(MainApplication.getInstance().getConfig().host +"version/getVersion.do?", params,new GetNewVersionDataHandler() );// 新版本检测
	}
	
	private final class  GetNewVersionDataHandler extends
			CustomHttpResponseHandler<VersionInfo> {
		@Override
		public void onSuccess(int statusCode, Header[] headers, VersionInfo json) {
			LogBabyShow.d(TAG +"onSuccess GetNewVersionDataHandler= ");
			// Only status 200 with a parsed body and ret "0" replaces the fields and re-runs the
			// decision; any other reply keeps the earlier values and shows nothing.
			if (statusCode == 200) {
				if (json != null) {
					// 错误信息
					String erroMsg = json.getMsg();
					String ret = json.getRet();
					if ("0".equals(ret)) { 
						versionNo=json.getData().getVersionNo();
						versionName=json.getData().getVersionName();
						versionDesc=json.getData().getVersionDesc();
						versionType=json.getData().getVersionType();
						versionUrl=json.getData().getVersionUrl();
						versionForce=json.getData().isVersionForce();
						isUpdate=json.getData().isUpdate();
						mCurrentVersionName = FunctionUtil.getVerName(mContext);
						LogBabyShow.e(TAG, "mCurrentVersionCode:"+ mCurrentVersionCode);
						booleanUpdateVersion();
					}else{
						LogBabyShow.e(TAG, "请求版本信息失败："+erroMsg);
					}
				}
			}
		}

		@Override
		public VersionInfo  parseJson(String msg) {
			LogBabyShow.d(TAG +"parseJson GetNewVersionDataHandler= "+msg);
			Gson gson = new Gson();
			VersionInfo user = null;
			try {
				user = gson.fromJson(msg, VersionInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}

		/**
		 * Empty, so a failed request produces no message.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String msg) {
		}
	}
	
	/**
	 * Example: isUpdate true, versionForce false, isFromHome true and isShowVersion true shows no
	 * dialog; the same case with isFromHome false still shows it.
	 */
	public void booleanUpdateVersion()
	{
		if(this.isUpdate)
		{
			
			if (this.versionForce) {
				LogBabyShow.e(TAG, "强制升级");
				isForce=true;
				forceUpdateAppDialog();
			}else {
				LogBabyShow.d(TAG,"非强制升级"+"==mUpdateDetail="+this.versionDesc);
				// Written by the checkbox in displayUpdateAppDialog; true means the user asked not
				// to be reminded.
				boolean isshow = MainApplication.getInstance().getPrefs().getBoolean("isShowVersion", false);
				if(isFromHome)
				{
					if(!isshow)
					{
						displayUpdateAppDialog();
					}
				}else {
					displayUpdateAppDialog();
				}
				LogBabyShow.e(TAG, "来自设置页面展示弹框");
			}
		}else {
			if (!isFromHome) {
				mContext.displayToast("已经是最新版本了哦");
			}
		}
		
	}
	
	/**
	 * 获取本地的版本号
	 */
	public float getVerCode(Context context) {
        float verCode = -1;
        try {
                verCode = context.getPackageManager().getPackageInfo(
                                "com.mivaro.babeshow", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
                LogBabyShow.e("ydqVersion","本地的versionCode获取出现异常");
        }
        return verCode;
	}

	/**
	 * 强制弹框提示用户立即下载最新版本
	 */
	public void forceUpdateAppDialog() {
		// Falls back to a built-in message when the server or preferences gave no description.
		if (TextUtils.isEmpty(this.versionDesc)) {
			this.versionDesc = "红孩子相册有新版本发布啦,立即更新？";
		}
		final VersionUpdateDialog uadatedialog = VersionUpdateDialog
				.getInstance(mContext);
		// With no second button and outside touch disabled, the user can only upgrade or back out,
		// and backing out finishes the activity.
		uadatedialog.isCancelableOnTouchOutside(false);

		uadatedialog.withTitle("版本升级").withButton1Text("马上升级")
				.withMessage(this.versionDesc).withEffect(Effectstype.RotateBottom)
				.withDuration(200).setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isHaveSDCard = Environment
								.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
						// Unlike the optional dialog, the forced one is left open while the
						// download runs; without mounted external storage the activity is finished
						// instead.
						if(isHaveSDCard){
							// 去更新操作,下载文件动作
							downLoadApk();
						}else{
							Toast.makeText(mContext, "请插入SD卡再进行更新操作哦！", Toast.LENGTH_SHORT).show();
							uadatedialog.dismiss();
							mContext.finish();
						}
					}
				}).setOnCancelclick(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						uadatedialog.dismiss();
						mContext.finish();
					}
				}).show();
	}
	
	/**
	 * 提示用户立即下载最新版本
	 */
	public void displayUpdateAppDialog() {
		if (TextUtils.isEmpty(this.versionDesc)) {
			this.versionDesc = "红孩子相册有新版本发布啦,立即更新？";
		}
		final VersionUpdateDialog uadatedialog = VersionUpdateDialog.getInstance(mContext);
		uadatedialog.isCancelableOnTouchOutside(false);
		// The checkbox appears only on the home path, and each change is committed to
		// isShowVersion at once.
		if(isFromHome){
			uadatedialog.withCheckBox("不再提醒").setCheckBoxCheckchange(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					MainApplication.getInstance().getPrefs().edit()
					.putBoolean("isShowVersion", arg1)
					.commit();
				}
			});
		}
		uadatedialog.withTitle("版本升级").withButton1Text("马上升级")
				.withButton2Text("下次再说").withMessage(this.versionDesc)
				.withEffect(Effectstype.RotateBottom).withDuration(200)
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isHaveSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
						if(isHaveSDCard){
							uadatedialog.dismiss();
							downLoadApk();
						}else{
							Toast.makeText(mContext, "请插入SD卡再进行更新操作哦！", Toast.LENGTH_SHORT).show();
							uadatedialog.dismiss();
							mContext.finish();
						}
						
					}
				}).setButton2Click(new OnClickListener() {
					// Declining only closes the dialog; the next decision still depends on
					// isShowVersion.
					@Override
					public void onClick(View v) {
						uadatedialog.dismiss();
					}
				}).setOnCancelclick(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						uadatedialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * 下载apk
	 */
	public void downLoadApk() {
		// A forced update gets a progress dialog that cannot be cancelled.
		mDownProgressBarDialog = new DownProgressBarDialog(mContext);
		mDownProgressBarDialog.setMessage("正在下载更新");
		mDownProgressBarDialog.setCancelable(!isForce);
		mDownProgressBarDialog.show();
		LogBabyShow.d("apk下载地址 ="+versionUrl);
		try {
			downloadFile(versionUrl);
		} catch (Exception e) {
			Toast.makeText(mContext, "apk下载出现异常！", Toast.LENGTH_SHORT).show();
			LogBabyShow.e("ydq","apk下载出现异常！");
		}
	}
	
	/**
	 * 下载文件
	 * 
	 * @param urlString
	 * @throws Exception
	 */
	public void downloadFile(final String urlString) throws Exception {
		mThread = new Thread() {
			@Override
			public void run() {
				FileOutputStream out = null;
				BufferedInputStream bis = null;
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(urlString);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The length is cast to int and -1 when the server does not send it; the
					// maximum is set unless it is 0, e.g. 5242880 bytes makes the bar run to
					// 5242880.
					int total = (int) entity.getContentLength();
					if (total != 0) {
						mDownProgressBarDialog.setMax(total);
					}
					InputStream is = entity.getContent();
					if (is != null) {
						// Always the same file name in getFilesDir, so each download overwrites
						// the previous one.
						File file = new File(mContext.getFilesDir(), APK_NAME);
						out =new FileOutputStream(file);
						int count = 0;
						bis =new BufferedInputStream(is);
						// Reads in 1024-byte chunks; count sums the bytes written, so progress is
						// measured in bytes like the maximum.
						byte[] buf = new byte[1024];// 每次读1kb
						int length = 0;
						while ((length = bis.read(buf)) != -1) {
							out.write(buf, 0, length);
							count += length;
							mDownProgressBarDialog.setProgress(count);
						}
						if (mDownProgressBarDialog != null&& mDownProgressBarDialog.isShowing()) {
							mDownProgressBarDialog.dismiss();
						}
						is.close();
						out.flush();
						// Made readable by all users so the installer, running in another process,
						// can open the private file.
						file.setReadable(true, false);
					}
					// Reached even when the entity has no content stream, so the installer is
					// started on whatever file exists.
					install(mContext);
				} catch (Exception e) {
					// A forced update cannot go on without the file, so it offers the network
					// dialog; an optional one only shows a toast and closes the progress dialog.
					if (isForce) {
						if (mDownProgressBarDialog != null&& mDownProgressBarDialog.isShowing()) {
							mDownProgressBarDialog.dismiss();
						}
						// Dialogs and toasts must be shown on the UI thread, not on this worker
						// thread.
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								displayNetWorkErrorExitAppDialog();
							}
						});
					} else {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "网络异常，请检查网络",Toast.LENGTH_LONG).show();
							}
						});
						if (mDownProgressBarDialog != null&& mDownProgressBarDialog.isShowing()) {
							mDownProgressBarDialog.dismiss();
						}
					}
				} finally {
					// Each stream is closed in its own try so a failure on one still lets the
					// other close.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							LogBabyShow.e("ydq","流关闭出现异常");
						}
					}
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							LogBabyShow.e("ydq","流关闭出现异常");
						}
					}
				}
			}
		};
		mThread.start();
	}

	/**
	 * 安装apk
	 */
	public void install(Context context) {
		// Before a forced install, a broadcast with an action and a boolean extra is sent, and
		// isForce is cleared so a later call does not send it again.
		if(isForce){
			Intent intents= new Intent("com.mivaro.babeshow.intent.action.LOGGED_OUT");
			intents.putExtra("00005", true);
			mContext.sendBroadcast(intents);
			isForce = false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context passed in may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), APK_NAME)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		// Killing the process right after starting the installer lets the installed package be
		// replaced while this app is not running.
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * 网络异常退出APP提示
	 */
	private void displayNetWorkErrorExitAppDialog() {
		final NiftyDialogBuilder  dialog = NiftyDialogBuilder.getInstance(mContext);
		dialog.withButton1Text("确定")
				.withButton2Text("取消").withMessage("网络错误，请设置网络")
				.withEffect(Effectstype.RotateBottom).withDuration(200).setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Targets the settings activity explicitly by its component name.
						Intent intent = new Intent("/");ComponentName cm = new ComponentName("com.android.settings","com.android.settings.Settings");intent.setComponent(cm);intent.setAction("android.intent.action.VIEW");
						mContext.startActivity(intent);
						mContext.finish();
					}
				}).setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (isConnect(mContext)) {
							downLoadApk();
						}else{
							mContext.finish();
						}
					}
				}).show();
	}
	
	/**
	 * True only when an active network exists, reports isConnected and is in state CONNECTED; a
	 * missing service or any exception gives false.
	 */
	public boolean isConnect(Context context) {
		
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {

				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {

					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
