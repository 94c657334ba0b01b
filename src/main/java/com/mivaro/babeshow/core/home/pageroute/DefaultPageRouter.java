/*
 * Turns each page code that PageRouter dispatches into an Android screen launch: every method
 * fills the fresh Intent it receives with a target class and any extras, then starts it from
 * mActivity. The six home-section routes all target HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and
 * tell the sections apart only by the "activitytype" extra, while the other routes open their own
 * activities. The new-family, add-baby and favorites routes first write shared state into
 * MainApplication or its prefs, and add-baby can refuse with a toast instead of launching.
 */
package com.mivaro.babeshow.core.home.pageroute;

import android.content.Intent;

import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.Message.MyMessageActivity;
import com.mivaro.babeshow.core.album.AlbumInviteFamilyActivity;
import com.mivaro.babeshow.core.babyshow.activity.SearchActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;
import com.mivaro.babeshow.core.family.activity.FamilyActivity;
import com.mivaro.babeshow.core.family.activity.NewFamilyActivity;
import com.mivaro.babeshow.core.family.activity.ScanJoinActivity;
import com.mivaro.babeshow.core.family.fragment.MyFavoritePhotoActivity;
import com.mivaro.babeshow.core.family.fragment.MyUploadPhotoActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.mine.CallCenterActivity;
import com.mivaro.babeshow.core.mine.SetInformationActivity;
import com.mivaro.babeshow.core.mine.SettingActivity;
import com.mivaro.babeshow.core.mine.UserFeedBackActivity;
import com.mivaro.babeshow.core.talk.ActivityTalkDetailActivity;
import com.mivaro.babeshow.core.talk.AddTalkActivity;

public class DefaultPageRouter extends PageRouter {

	public DefaultPageRouter(BaseActivity activity) {
		super(activity);
	}

	/**
	 * Values stored under the "actionType" key in MainApplication. NewFamilyActivity serves both
	 * the new-family and add-baby routes, and this stored value is the only difference between the
	 * two launches.
	 */
	public static final String ACTION_NEW_FAMILY = "addFamily";
	public static final String ACTION_ADD_BABY = "addBaby";

	@Override
	protected void startNewFamily(Intent intent) {
		// The action type is written before startActivity, so it is already in place when
		// NewFamilyActivity is created.
		MainApplication.getInstance().putString("actionType", ACTION_NEW_FAMILY);
		intent.setClass(mActivity, NewFamilyActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startInviteFamily(Intent intent) {
		intent.setClass(mActivity, AlbumInviteFamilyActivity.class);
		// Reads the icon URL of the user's current family and passes that string under the
		// "iconBitmap" extra. Both getUser_2() and getCurrentFamily() must return non-null here,
		// because the chain calls into each result.
		String iconBm = MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyIconUrl();
		intent.putExtra("iconBitmap", iconBm);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startFamily(Intent intent) {
		intent.setClass(mActivity, FamilyActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startAddBaby(Intent intent) {
		// A matching id launches NewFamilyActivity in add-baby mode, and any other id shows a
		// toast and starts nothing. Either way pageSkip counts the code as handled, so a refusal
		// never falls through to the default page.
		String userId = MainApplication.getInstance().getUser_2().getId();
		String creatorId = MainApplication.getInstance().getUser_2().getCurrentFamily().getCreatorId();

		// only the family creator may add a baby
		if (!userId.equals(creatorId)) {
			mActivity.displayToast("您无权限添加宝宝哦！");
		} else {
			MainApplication.getInstance().putString("actionType", ACTION_ADD_BABY);
			intent.setClass(mActivity, NewFamilyActivity.class);
			mActivity.startActivity(intent);
		}
	}

	@Override
	protected void startFamilySet(Intent intent) {
		// Same target as startFamily and no extras, so codes 3 and 5 open FamilyActivity
		// identically.
		intent.setClass(mActivity, FamilyActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startAlbumFragment(Intent intent) {
		intent.setClass(mActivity, HomeActivity.class);
		// The "activitytype" extra selects the home section. The routes in this class use 0 for
		// album, 1 circle, 2 photo, 3 box, 4 my and 5 focus.
		intent.putExtra("activitytype", 0);

		// If a HomeActivity is already in the task, the activities above it are finished instead
		// of a second home screen being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startPhotofragment(Intent intent) {
		intent.setClass(mActivity, HomeActivity.class);
		intent.putExtra("activitytype", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startCircleFragment(Intent intent) {
		intent.setClass(mActivity, HomeActivity.class);
		intent.putExtra("activitytype", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startFocusFragment(Intent intent) {
		intent.setClass(mActivity, HomeActivity.class);
		intent.putExtra("activitytype", 5);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startPostsport(Intent intent) {
		intent.setClass(mActivity, AddTalkActivity.class);
		// Passes the boolean extra "formMsg" as true; no other route sets it.
		intent.putExtra("formMsg", true);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startSearch(Intent intent) {
		intent.setClass(mActivity, SearchActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startBox(Intent intent) {
		intent.setClass(mActivity, HomeActivity.class);
		intent.putExtra("activitytype", 3);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startSelectModel(Intent intent) {
		intent.setClass(mActivity, SelectModelActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startMyFragment(Intent intent) {
		intent.setClass(mActivity, HomeActivity.class);
		intent.putExtra("activitytype", 4);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startMyMessage(Intent intent) {
		intent.setClass(mActivity, MyMessageActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startMyFavority(Intent intent) {
		String uerIdBabyshow = MainApplication.getInstance().getUser_2().getId();
		// Points MainApplication at the current user as member and clears the family id, in both
		// the in-memory fields and the prefs. commit() writes synchronously, so the values are
		// stored before the favorites screen starts.
		MainApplication.getInstance().setMemberId(uerIdBabyshow);
		MainApplication.getInstance().getPrefs().edit().putString("memberId", uerIdBabyshow).commit();
		MainApplication.getInstance().setFamilyId("");
		MainApplication.getInstance().getPrefs().edit().putString("familyId", "").commit();
		intent.setClass(mActivity, MyFavoritePhotoActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startMyupload(Intent intent) {
		intent.setClass(mActivity, MyUploadPhotoActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startScanJoin(Intent intent) {
		intent.setClass(mActivity, ScanJoinActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startUserFeedBack(Intent intent) {
		intent.setClass(mActivity, UserFeedBackActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startSetting(Intent intent) {
		intent.setClass(mActivity, SettingActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startSetInformation(Intent intent) {
		intent.setClass(mActivity, SetInformationActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startCallCenter(Intent intent) {
		intent.setClass(mActivity, CallCenterActivity.class);
		mActivity.startActivity(intent);
	}

	@Override
	protected void startActivityTalkDetailActivity(Intent intent) {
		intent.setClass(mActivity, ActivityTalkDetailActivity.class);
		mActivity.startActivity(intent);
	}
}
