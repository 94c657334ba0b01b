/*
 * Covers family invitations against the local server: the QR card's content, SMS and WeChat
 * invites, and joining by link or by a scanned card. Every check compares with the link that
 * server.families.inviteUrl gives for the family and its inviter. QR images go through ZXing in
 * both directions: read decodes the card the app draws, and frame encodes a link into a camera
 * preview frame for the scanner.
 */
package com.mivaro.babeshow.core.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.InviteLinkTest;
import com.mivaro.babeshow.core.babyinfo.activity.AddBabyActivity;
import com.mivaro.babeshow.core.babyinfo.activity.JoinFamilyActivity;
import com.mivaro.babeshow.core.family.activity.AssociateFamilyActivity;
import com.mivaro.babeshow.core.family.activity.FamilyActivity;
import com.mivaro.babeshow.core.family.activity.InviteFamilyActivity;
import com.mivaro.babeshow.core.family.activity.QrcodeActivity;
import com.mivaro.babeshow.core.family.activity.ScanJoinActivity;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.mivaro.babeshow.core.welcome.WelcomeActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import localserver.Accounts;
import localserver.Families;

/** Inviting others to the family (QR card, WeChat, SMS) and joining one by a link or by scanning its card. */
public class InviteTest extends FamilyTestCase {

	@Test
	public void theFamilysQrCardHoldsItsInviteLink() throws Exception {
		storeFamily("13800050001");
		signIn();
		FamilyActivity page = host.launch(FamilyActivity.class, new Intent());
		host.click(page.findViewById(R.id.rl_family_qrcode));
		QrcodeActivity card = host.waitFor(QrcodeActivity.class, 2000);
		// The card is drawn asynchronously, so the test waits until the ImageView holds a bitmap
		// drawable before reading it.
		host.runUntil(5000, () -> ((ImageView) card.findViewById(R.id.img_qrcode)).getDrawable() instanceof BitmapDrawable);

		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		String link = server.families.inviteUrl(Families.FAMILY, family.familyId, account);
		assertEquals(link, read(qr));
	}

	@Test
	public void inviteBySmsAndByWeChat() {
		storeFamily("13800050002");
		signIn();
		InviteFamilyActivity invite = host.launch(InviteFamilyActivity.class, new Intent());
		host.run(500);
		String link = server.families.inviteUrl(Families.FAMILY, family.familyId, account);

		// performClick is called directly, so the started SMS intent can be taken from the
		// application's queue before the host steps.
		invite.findViewById(R.id.tv_message_invite).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		host.step();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body must end with a newline followed by the invite link.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("\n" + link));
		assertTrue(invite.isFinishing());

		InviteFamilyActivity again = host.launch(InviteFamilyActivity.class, new Intent());
		host.run(500);
		// Counts the requests sent so far, so the one this click sends sits at that index.
		int sent = WXAPIFactory.getSentRequests().size();
		host.click(again.findViewById(R.id.tv_wechat_invite));
		host.runUntil(2000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(sent);
		assertEquals("我创建了小宝的家，快加入一起记录宝宝成长！", share.message.title);
		assertEquals(link, ((WXWebpageObject) share.message.mediaObject).webpageUrl);
		assertTrue(again.isFinishing());
	}

	@Test
	public void aSignedInUserFollowsAnInviteLinkAndJoins() throws Exception {
		storeFamily("13800050003");
		Accounts.Account inviter = account;
		// The link is made for the creator before the signed-in account switches to a new user who
		// already has a family of its own.
		String link = server.families.inviteUrl(Families.FAMILY, family.familyId, inviter);
		Families.Family own = server.families.create(account = server.accounts.register("13800050004", "abc12345",
				"外婆0004"), "外婆家", "外婆");
		startHome();

		InviteLinkTest.follow(host, link);
		AssociateFamilyActivity join = host.waitFor(AssociateFamilyActivity.class, 5000);
		host.runUntil(5000, () -> AppHost.texts(join).contains("小宝的家"));
		assertTrue(AppHost.texts(join).contains("我是小宝的"));
		host.click(join.findViewById(R.id.tv_babys_relation));
		// Tapping the relation opens the role list, and the role is picked from its rows.
		tapRow((AdapterView<?>) join.findViewById(R.id.lv_role), "外婆");
		host.click(join.findViewById(R.id.btn_save));
		HomeActivity home = host.waitFor(HomeActivity.class, 5000);
		host.run(500);

		Families.Member member = family.member(account.accountId);
		assertEquals("外婆", member.roleName);
		// Joining by the link is stored with join type "0".
		assertEquals("0", member.joinType);
		// The app switches its current family to the one just joined.
		assertEquals(family.familyId, MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
		assertTrue(AppHost.texts(home).contains("小宝的家"));
	}

	@Test
	public void aNewUserScansTheFamilysCardAndJoins() throws Exception {
		storeFamily("13800050005");
		String link = server.families.inviteUrl(Families.FAMILY, family.familyId, account);
		account = server.accounts.register("13800050006", "abc12345", "爷爷0006");
		// The new account's token is stored as the last login, with both run preferences set,
		// before the launcher start. Having no family, the account then reaches AddBabyActivity.
		MainApplication.getInstance().getPrefs().edit().putString("lastlogintoken", server.accounts.newToken(account))
				.putInt("pref_run_time", 2).putInt("pref_first_open", 2).commit();
		host.launchAndFollow(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		AddBabyActivity first = host.waitFor(AddBabyActivity.class, 20000);

		host.click(first.findViewById(R.id.tv_add_exsit_family));
		JoinFamilyActivity joinPage = host.waitFor(JoinFamilyActivity.class, 2000);
		host.click(joinPage.findViewById(R.id.tv_scan));
		ScanJoinActivity scan = host.waitFor(ScanJoinActivity.class, 2000);
		// the camera hands the scanner's preview callback a frame with the family's card in sight
		Camera camera = Camera.open();
		// The scanner gets a frame sized to the camera's preview size, as the camera's callback
		// would pass it.
		scan.onPreviewFrame(frame(link, camera.getParameters().getPreviewSize()), camera);
		AssociateFamilyActivity join = host.waitFor(AssociateFamilyActivity.class, 5000);
		host.runUntil(5000, () -> AppHost.texts(join).contains("小宝的家"));
		host.click(join.findViewById(R.id.tv_babys_relation));
		tapRow((AdapterView<?>) join.findViewById(R.id.lv_role), "爷爷");
		host.click(join.findViewById(R.id.btn_save));
		host.waitFor(HomeActivity.class, 5000);

		assertEquals("爷爷", family.member(account.accountId).roleName);
		assertEquals(family.familyId, MainApplication.getInstance().getUser_2().getCurrentFamily().getFamilyId());
	}

	@Test
	public void aMemberFollowingTheLinkAgainIsSentHome() throws Exception {
		storeFamily("13800050007");
		String link = server.families.inviteUrl(Families.FAMILY, family.familyId, account);
		signIn();

		InviteLinkTest.follow(host, link);
		// Waits for both the toast and the home screen to be on top.
		host.runUntil(5000, () -> ShadowToast.getTextOfLatestToast() != null && host.top() instanceof HomeActivity);

		assertEquals("你已经是该家庭的成员", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof HomeActivity);
	}

	/** A preview frame (NV21) of the invite card as another phone's camera sees it: black modules on white. */
	private static byte[] frame(String text, Camera.Size size) throws Exception {
		// The matrix is drawn at the full preview size, so each pixel maps to one luma byte.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution,
		// so a 640x480 frame takes 460,800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma; the luma bytes are overwritten below.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// A dark module becomes luma 0 and a light one 255, row by row.
				nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}

	/** Reads the QR card shown (black modules on a transparent ground, seen against a light page). */
	private static String read(Bitmap card) throws Exception {
		int w = card.getWidth();
		int h = card.getHeight();
		int[] pixels = new int[w * h];
		card.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			// Any pixel more than half opaque counts as black and the rest as white, which turns
			// the transparent ground into a white one.
			pixels[i] = (pixels[i] >>> 24) > 0x80 ? 0xff000000 : 0xffffffff;
		}
		// PURE_BARCODE tells the reader the image holds only the code, so it does not search for
		// the code within a scene.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE))
				.getText();
	}
}
