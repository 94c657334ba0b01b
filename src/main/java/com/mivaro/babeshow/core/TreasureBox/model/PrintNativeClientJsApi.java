/*
 * Bridge object exposed to web pages. One method opens the cloud album picker for a result; the
 * other turns a route string into a native screen. skipPage reads the route: strings starting with
 * "http" open the sale screen directly. Other strings are split at the first underscore into a
 * prefix, which picks the screen, and a payload passed to it.
 */
package com.mivaro.babeshow.core.TreasureBox.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectInCloudAlbumActivity;
import com.mivaro.babeshow.core.home.SaleActivity;
import com.mivaro.babeshow.core.home.pageroute.DefaultPageRouter;
import com.mivaro.babeshow.core.home.pageroute.PageRouter;
import com.mivaro.babeshow.core.talk.TalkCommentDetailActivity;
import com.mivaro.babeshow.core.talk.TalkDetailActivity;
import com.mivaro.babeshow.core.talk.TalklistActivity;
import com.mivaro.babeshow.utils.LogBabyShow;

public class PrintNativeClientJsApi {

	private Activity mActivity;
	private String TAG = "PrintNativeClientJsApi";

	public PrintNativeClientJsApi(Activity activity) {
		mActivity = activity;
	}


	/**
	 * The picker starts with request code 201 on the owning activity, so its result arrives in
	 * that activity's onActivityResult, not here.
	 */
	@JavascriptInterface
	public void goToPickCloudPhotos() {
		Intent i = new Intent();
		i.setClass(mActivity, SelectInCloudAlbumActivity.class);
		i.putExtra("type", 14);
		mActivity.startActivityForResult(i, 201);
		LogBabyShow.d(TAG, TAG + "  goToPickCloudPhotos:");
		return;
	}
	@JavascriptInterface
	public void goToInsidePage(String gotoUrl) {
		// Routes from the page never carry ad text or a logo, so an "outside" route opens the sale
		// screen with empty ad extras and fromAd false.
		skipPage(gotoUrl, "", "", false);
	}

	public void skipPage(String sysmsgurl, String adContent, String logourl, boolean fromAd) {
		// Null or empty routes open nothing.
		if (TextUtils.isEmpty(sysmsgurl))
			return;

		if (sysmsgurl.startsWith("http")) {
			// 无标签外链
			Intent it = new Intent(mActivity, SaleActivity.class);
			 
			it.putExtra("loadurl", sysmsgurl);
			mActivity.startActivity(it);
		} else {

			String[] msgurls = sysmsgurl.split("_", 2);
			if (msgurls.length > 1) {
				
				if ("outside".equals(msgurls[0])) {
					// 有标签外链
					Intent it = new Intent(mActivity, SaleActivity.class);
					it.putExtra("loadurl", msgurls[1]);
					it.putExtra("adContent", adContent);
					it.putExtra("logoUrl", logourl);
					it.putExtra("fromAd", fromAd);
					mActivity.startActivity(it);
				} else if ("reply".equals(msgurls[0])) {
					// 打开回复详情
					Intent it = new Intent(mActivity, TalkCommentDetailActivity.class);
					it.putExtra("fromMsg", true);
					it.putExtra("targeturl", msgurls[1]);
					mActivity.startActivity(it);
				} else if ("topic".equals(msgurls[0])) {
					// 打开话题详情
					Intent it = new Intent(mActivity, TalkDetailActivity.class);
					it.putExtra("fromMsg", true);
					it.putExtra("targeturl", msgurls[1]);
					mActivity.startActivity(it);
				} else if ("circle".equals(msgurls[0])) {
					// 打开圈子详情
					Intent intent = new Intent();
					intent.setClass(mActivity, TalklistActivity.class);
					intent.putExtra("fromMsg", true);
					intent.putExtra("targeturl", msgurls[1]);
					mActivity.startActivity(intent);
				} else if ("inside".equals(msgurls[0])) {
					// The cast requires the owning activity to be a BaseActivity. A non-numeric
					// code such as "inside_abc" fails to parse; the exception is logged and the
					// call ends.
					PageRouter router = new DefaultPageRouter((BaseActivity) mActivity);
					try {
						int pagecode = Integer.valueOf(msgurls[1]);
						router.route(pagecode);
					} catch (Exception e) {
						LogBabyShow.d("=======" + e);
						return;
					}
				}
			}
		}
	}
}
