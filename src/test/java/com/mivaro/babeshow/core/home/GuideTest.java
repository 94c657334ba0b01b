/*
 * Tests the app's guides on a phone that has mounted external storage, installed PhoneMedia and an
 * active Wi-Fi connection, all set up before each case. The intro cases page to the last of the
 * four intro pages and tap its button, including once on an activity rebuilt from saved state, and
 * expect the login screen. The guide cases sign in to a stored family and drive GuideActivity. One
 * case answers the app's camera request with a JPEG and waits for the server to hold the upload
 * and the notice to the other member. The other case follows the SMS invite and then the WeChat
 * invite.
 */
package com.mivaro.babeshow.core.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.core.welcome.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import localserver.Accounts;
import localserver.Albums;
import localserver.Families;
import localserver.Messages;

/**
 * The guides: the intro pages, the "add photos and invite family" guide (nothing in the app starts it: it is
 * started as Android would), and the invitation home offers after a family was created. The first run's guide pages
 * are the start's (StartTest).
 */
public class GuideTest extends AppTestCase {

	/**
	 * Set in phone() before each case; it resolves the camera's output Uri to a file the test can
	 * write.
	 */
	private PhoneMedia media;

	@Before
	public void phone() {
		// Marks external storage as mounted before PhoneMedia is installed and before any activity
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media = PhoneMedia.install();
		// Gives the connectivity service an active, connected Wi-Fi network, so network checks in
		// the app find a connection.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void theIntroPagesEndInTheLogin() {
		IntroActivity intro = host.launch(IntroActivity.class, new Intent());
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		// The pager holds four pages, so item 3 is the last one, which holds the experience
		// button.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// Steps once so the move to the last page has taken effect before the button is looked up
		// and clicked.
		host.step();
		host.click(intro.findViewById(R.id.experience));
		// Waits up to 3000 for the login screen, and then the intro must be finishing, not left
		// under it.
		host.waitFor(LoginActivity.class, 3000);
		assertTrue(intro.isFinishing());
	}

	/** The intro pages made again (as when the phone turns) still slide in and end in the login. */
	@Test
	public void theIntroPagesMadeAgainStillEndInTheLogin() {
		IntroActivity intro = host.launch(IntroActivity.class, new Intent());
		Bundle state = new Bundle();
		// Saves the first intro's state into a Bundle, as Android does before it rebuilds an
		// activity.
		new Instrumentation().callActivityOnSaveInstanceState(intro, state);
		// Builds a second intro from the same intent and runs it through setup with the saved
		// Bundle, so it goes through the restore path.
		IntroActivity again = Robolectric.buildActivity(IntroActivity.class, intro.getIntent()).setup(state).get();
		((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(3);
		// Runs for 1000 so the button's slide-in on the last page can finish; a translationX of 0
		// means it has reached its place.
		host.run(1000);
		View experience = again.findViewById(R.id.experience);
		assertEquals(0f, experience.getTranslationX(), 0f);
		host.click(experience);
		host.waitFor(LoginActivity.class, 3000);
		assertTrue(again.isFinishing());
	}

	@Test
	public void aPhotoTakenInTheGuideIsUploadedAndTheFamilyIsTold() throws Exception {
		storeFamily("13800170601");
		// A second member is registered and joined to the family, so someone other than the
		// uploader can be told of the photo.
		Accounts.Account dad = server.accounts.register("13900170601", "abc12345", "爸爸");
		server.families.join(family, dad, "爸爸");
		signIn();
		GuideActivity guide = host.launch(GuideActivity.class, new Intent());
		// The guide opens on its first page, the one with the take-photo button.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_guide1).getVisibility());

		host.click(guide.findViewById(R.id.tv_takephoto_guide1));
		// Picks up the capture intent the app sent outside; its EXTRA_OUTPUT Uri says where the
		// app expects the camera to write.
		AppHost.Outside camera = host.outside(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = media.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Writes the JPEG into that file, as the camera would, before the result is sent back.
		try (OutputStream o = new FileOutputStream(photo)) {
			o.write(PhoneMedia.jpeg(0x44AA88, 48, 36));
		}
		// Answers RESULT_OK with no data intent, so the app has to read the photo from the output
		// file it chose.
		host.answer(camera, Activity.RESULT_OK, null);

		// Uploading and telling the family happen in the background, so this polls for up to 20000
		// until both the album and the member's messages are non-empty.
		assertTrue(host.runUntil(20000, () -> !server.albums.days(family.familyId).isEmpty()
				&& !server.messages.of(dad.accountId).isEmpty()));
		Albums.Pic pic = server.albums.days(family.familyId).get(0).pics.get(0);
		// The stored picture's bytes must equal the file's bytes, so the photo was uploaded
		// unchanged.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.files.byUrl(pic.rpicUrl).bytes);
		Messages.Msg told = server.messages.of(dad.accountId).get(0);
		// The notice is the uploader's nickname followed by the fixed text with the count 1.
		assertEquals(account.nickName + "上传了1张照片", told.msgContent);
	}

	@Test
	public void theGuideInvitesTheFamilyBySmsOrWeChat() {
		storeFamily("13800170602");
		signIn();
		// The expected invite link is asked of the server for this family and the signed-in
		// account.
		String link = server.families.inviteUrl(Families.FAMILY, family.familyId, account);
		GuideActivity guide = host.launch(GuideActivity.class, new Intent());
		// Cancelling on the first page moves the guide to its second page, the invite page.
		host.click(guide.findViewById(R.id.btn_select_cancle_guide1));
		assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_guide2).getVisibility());
		host.click(guide.findViewById(R.id.tv_message_invite));
		// The SMS invite goes out as an ACTION_VIEW intent, possibly after background work, so the
		// test polls for it for up to 5000.
		assertTrue(host.runUntil(5000, () -> host.outside(Intent.ACTION_VIEW) != null));
		Intent sms = host.outside(Intent.ACTION_VIEW).intent;
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The body must end with a newline and the link; the body itself is the failure message.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("\n" + link));
		assertTrue(guide.isFinishing());

		// A fresh guide is launched for the WeChat path because the first one finished after the
		// SMS invite.
		GuideActivity again = host.launch(GuideActivity.class, new Intent());
		host.click(again.findViewById(R.id.btn_select_cancle_guide1));
		host.click(again.findViewById(R.id.tv_wechat_invite));
		assertTrue(host.runUntil(5000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(again.isFinishing());
	}
}
