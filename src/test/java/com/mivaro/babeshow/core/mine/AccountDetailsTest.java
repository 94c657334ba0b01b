/*
 * Stores a 24x18 PNG on the local server, points the account's and the app user's icon URL at it,
 * and opens MyDetailsActivity to check that its head ImageView ends with a bitmap of exactly that
 * size. The avatar loads in the background, so runUntil polls for up to 30 s for a BitmapDrawable
 * 24 pixels wide; the width and height checks afterwards tell the stored avatar apart from any
 * other bitmap.
 */
package com.mivaro.babeshow.core.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import localserver.Files;

/** My details: the screen shows my avatar from the server. */
public class AccountDetailsTest extends AppTestCase {

	@Test
	public void myDetailsShowMyAvatar() throws IOException {
		// A blank AWT image is enough; only its encoded size matters.
		BufferedImage img = new BufferedImage(24, 18, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		Files.Stored avatar = server.files.put("avatar.png", png.toByteArray());
		storeFamily("13700000021");
		account.iconUrl = server.files.downloadUrl(avatar);
		signIn();
		// Both the server account and the app's current user carry the URL before the screen
		// starts.
		MainApplication.getInstance().getUser_2().setIconUrl(account.iconUrl);

		MyDetailsActivity details = host.launch(MyDetailsActivity.class, new Intent());
		ImageView head = (ImageView) details.findViewById(R.id.img_head);
		// runUntil's result is not asserted; if it times out, the checks below report what was
		// shown instead.
		host.runUntil(30000, () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 24);
		Drawable shown = head.getDrawable();
		assertTrue(String.valueOf(shown), shown instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) shown).getBitmap();
		assertEquals(24, b.getWidth());
		assertEquals(18, b.getHeight());
		assertTrue(AppHost.texts(details).contains("我的"));
	}
}
