/*
 * Opens the family invite screen from a new family's home screen and checks the three ways it
 * hands out the family's join link. That link is the one the local server's inviteUrl gives for
 * the signed-in account. The QR code image is decoded back with ZXing, the SMS intent body is
 * read, and the WeChat web-page share request is inspected. Both sharing taps are expected to
 * finish the invite screen.
 */
package com.mivaro.babeshow.core.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.home.HomeActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.Map;

import localserver.Families;

/** Inviting family members from the album: the QR code, WeChat and SMS. */
public class AlbumInviteTest extends AlbumTestCase {

	@Test
	public void theInviteShowsTheFamilysJoinLinkAsQrCodeAndSendsItBySms() throws Exception {
		AlbumInviteFamilyActivity a = openInvite("13800021001");
		ImageView qr = (ImageView) a.findViewById(R.id.img_qrcode);
		String joinUrl = server.families.inviteUrl(Families.FAMILY, family.familyId, account);
		// The drawn bitmap is decoded as a scanner would read it and must give exactly the join
		// URL.
		assertEquals(joinUrl, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

		host.click(a.findViewById(R.id.tv_message_invite));
		Intent sms = host.outside(Intent.ACTION_VIEW).intent;
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// Only the body's last line is checked to be the link; the text before it may say
		// anything.
		assertTrue(sms.getStringExtra("sms_body").endsWith("\n" + joinUrl));
		assertTrue(a.isFinishing());
	}

	@Test
	public void theInviteSharesTheJoinLinkToWeChat() {
		AlbumInviteFamilyActivity a = openInvite("13800021002");
		// The number of requests sent so far is taken first, so the share is found at the next
		// index whatever was sent before it.
		int sent = WXAPIFactory.getSentRequests().size();
		host.click(a.findViewById(R.id.tv_wechat_invite));
		assertTrue(a.isFinishing());
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(sent);
		assertEquals("我创建了小宝的家，快加入一起记录宝宝成长！", share.message.title);
		assertEquals(server.families.inviteUrl(Families.FAMILY, family.familyId, account),
				((WXWebpageObject) share.message.mediaObject).webpageUrl);
	}

	/** Opens the invite from the album of a new family's home screen, up to its drawn QR code. */
	private AlbumInviteFamilyActivity openInvite(String phone) {
		storeFamily(phone);
		photo("2016-05-03 09:30");
		HomeActivity home = startHome();
		host.click(home.findViewById(R.id.add_family));
		AlbumInviteFamilyActivity a = host.waitFor(AlbumInviteFamilyActivity.class, 5000);
		ImageView qr = (ImageView) a.findViewById(R.id.img_qrcode);
		// The wait ends once the image holds a BitmapDrawable, that is, once the code has been
		// drawn; each test decodes or shares only after that.
		assertTrue(host.runUntil(5000, () -> qr.getDrawable() instanceof BitmapDrawable));
		return a;
	}

	/** The text of a QR code as a phone's scanner reads it off the screen (transparent cells show the white page). */
	static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			// The top byte is the alpha. A fully transparent pixel such as 0x00000000 becomes
			// opaque white 0xffffffff, and every other pixel is kept. Without this,
			// RGBLuminanceSource, which reads only the colour, would see transparent cells as
			// black.
			pixels[i] = (pixels[i] >>> 24) == 0 ? 0xffffffff : pixels[i];
		}
		// PURE_BARCODE tells the reader the image holds nothing but the code, so it doesn't have
		// to search for it.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE))
				.getText();
	}
}
