/*
 * Tests the "my" tab and the profile editing it leads to. phone() mounts storage and installs
 * PhoneMedia before each test, so taking a picture works. myTab selects tab index 4 directly and
 * steps once. The tests check the profile's points and level after posting topics, that each
 * shortcut opens its screen and returns home, that a new nickname and picture reach the server,
 * the home screen and MainApplication's user, that a nickname with symbols is refused, and that a
 * failed picture upload is reported with a toast.
 */
package com.mivaro.babeshow.core.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Message.MyMessageActivity;
import com.mivaro.babeshow.core.family.fragment.MyFavoritePhotoActivity;
import com.mivaro.babeshow.core.family.fragment.MyUploadPhotoActivity;
import com.mivaro.babeshow.core.mine.CallCenterActivity;
import com.mivaro.babeshow.core.mine.MyFamilyActivity;
import com.mivaro.babeshow.core.mine.SetInformationActivity;
import com.mivaro.babeshow.core.mine.SettingActivity;
import com.mivaro.babeshow.core.photo.TakePicActivity;
import com.mivaro.babeshow.core.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import localserver.Circles;
import localserver.LocalServer;
import localserver.Topics;

/** The "my" tab: my profile with points and level, its shortcuts, and editing my nickname and picture. */
public class MyTabTest extends AppTestCase {

	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhoneMedia.install();
	}

	/** Goes to the "my" tab, as a tap on it does (Robolectric's TabHost keeps no tab buttons to tap). */
	static void myTab(AppHost host, HomeActivity home) {
		((TabHost) home.findViewById(R.id.tab_host)).setCurrentTab(4);
		host.step();
	}

	@Test
	public void myProfileShowsMyPointsAndLevelAndItsShortcutsOpenTheirScreens() {
		HomeActivity home = homeAs("13800170001");
		Circles.Circle circle = server.circles.create(account, "宝妈圈", "1");
		// Five topics are posted in a circle of the account's own. The profile then shows a score
		// of 25 and the level 2 icon.
		for (int i = 0; i < 5; i++) {
			server.topics.post(account, circle, "话题" + i, "内容", Topics.COMMON, null, List.of());
		}
		myTab(host, home);
		TextView score = (TextView) home.findViewById(R.id.score_text);
		// The score arrives after the tab loads, so it is polled rather than read once.
		assertTrue(host.runUntil(5000, () -> "25".equals(score.getText().toString())));
		assertTrue(AppHost.texts(home).contains(account.nickName));
		ImageView level = (ImageView) home.findViewById(R.id.lev_icon);
		// The level is checked by the drawable resource the ImageView was built from.
		assertEquals(R.drawable.icon_dengji_2, shadowOf(level.getDrawable()).getCreatedFromResId());

		// rows and screens are paired by index: each row's click must open the screen at the same
		// position, and back must return home before the next.
		int[] rows = { R.id.setting_img, R.id.roundImage_icon_baby, R.id.myadvice_view, R.id.myshare_view,
				R.id.mymessage_view, R.id.myfavority_view, R.id.myuploadpic_view, R.id.rl_currentfamilyview };
		Class<?>[] screens = { SettingActivity.class, SetInformationActivity.class, CallCenterActivity.class,
				ShareActivity.class, MyMessageActivity.class, MyFavoritePhotoActivity.class,
				MyUploadPhotoActivity.class, MyFamilyActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.click(home.findViewById(rows[i]));
			host.waitFor(screens[i].asSubclass(Activity.class), 3000);
			host.back();
			host.waitFor(HomeActivity.class, 3000);
		}
	}

	@Test
	public void iChangeMyNicknameAndTakeANewPicture() throws IOException {
		HomeActivity home = homeAs("13800170002");
		myTab(host, home);
		host.click(home.findViewById(R.id.roundImage_icon_baby));
		SetInformationActivity info = host.waitFor(SetInformationActivity.class, 3000);
		assertEquals(account.nickName, ((EditText) info.findViewById(R.id.et_nickname)).getText().toString());
		((EditText) info.findViewById(R.id.et_nickname)).setText("小宝妈妈");
		host.click(info.findViewById(R.id.cover_user_photo));
		host.click(info.findViewById(R.id.tv_takephoto));
		host.waitFor(TakePicActivity.class, 3000);
		byte[] photo = PhoneMedia.jpeg(0xCC6699, 40, 40);
		// takePhoto answers TakePicActivity with these bytes. The same bytes must then be stored
		// on the server as the account's icon.
		PhoneMedia.takePhoto(host, photo);
		host.waitFor(SetInformationActivity.class, 3000);
		host.click(info.findViewById(R.id.tv_save));

		// Up to 10 s, because the save uploads the picture before returning home.
		host.waitFor(HomeActivity.class, 10000);
		assertEquals("小宝妈妈", account.nickName);
		assertArrayEquals(photo, server.files.byUrl(account.iconUrl).bytes);
		assertEquals("小宝妈妈", ((TextView) home.findViewById(R.id.nickname)).getText().toString());
		// The app's own user record takes the icon URL the server now holds.
		assertEquals(account.iconUrl, com.mivaro.babeshow.MainApplication.getInstance().getUser_2().getIconUrl());
	}

	@Test
	public void aNicknameWithSymbolsIsRefused() {
		HomeActivity home = homeAs("13800170003");
		myTab(host, home);
		host.click(home.findViewById(R.id.roundImage_icon_baby));
		SetInformationActivity info = host.waitFor(SetInformationActivity.class, 3000);
		((EditText) info.findViewById(R.id.et_nickname)).setText("小宝_妈妈");
		host.click(info.findViewById(R.id.tv_save));
		host.run(500);
		assertEquals("输入格式有误，请输入1-20个汉字或字母", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof SetInformationActivity);
		// The account keeps the nickname it was registered with, 妈妈0003.
		assertEquals("妈妈0003", account.nickName);
	}

	/** The address given for my new picture refuses the upload: I am told, instead of waiting on the screen. */
	@Test
	public void aRefusedPictureUploadIsReported() throws IOException {
		HomeActivity home = homeAs("13800170004");
		// Only salUrl is set, and it points to port 1 on the local machine, where the upload
		// connection is expected to be refused.
		server.api("upload/getFileUrl.do", c -> LocalServer.ok(LocalServer.map("fileUrl", "", "salUrl",
				"http://127.0.0.1:1/upload", "downloadUrl", "")));
		myTab(host, home);
		host.click(home.findViewById(R.id.roundImage_icon_baby));
		SetInformationActivity info = host.waitFor(SetInformationActivity.class, 3000);
		host.click(info.findViewById(R.id.cover_user_photo));
		host.click(info.findViewById(R.id.tv_takephoto));
		host.waitFor(TakePicActivity.class, 3000);
		PhoneMedia.takePhoto(host, PhoneMedia.jpeg(0xCC6699, 40, 40));
		host.waitFor(SetInformationActivity.class, 3000);
		host.click(info.findViewById(R.id.tv_save));
		// Polled because the refusal comes back from the upload asynchronously. The screen must
		// stay open after the toast.
		assertTrue(host.runUntil(5000, () -> "网络好像有点问题，请稍后再试~".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(host.top() instanceof SetInformationActivity);
	}
}
