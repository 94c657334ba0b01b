/*
 * Tests the share panel by launching ShareActivity with the extras that panel builds, tapping one
 * of its channel buttons, and then checking what the local server recorded and what the app
 * showed. picture seeds a picture into the signed-in family's album on the server. bean turns the
 * server's JSON for a picture or an album into the app's Picture model, so the panel gets the
 * object it would get from the server's API. Each test signs in with its own phone number, and the
 * last test stores a second family so that a day of the first family is shared by someone outside
 * it.
 */
package com.mivaro.babeshow.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.Picture;
import com.mivaro.babeshow.core.share.model.ShareBean;
import com.mivaro.babeshow.core.talk.AddTalkActivity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.Albums;
import localserver.LocalServer;
import localserver.Shares;
import localserver.Shows;

/**
 * Sharing from the share panel (ShareActivity, started with the extras its starters give): a day or a video as a
 * link to the page the server makes for it, an album as its page, a photo as the picture itself, and a picture to a
 * circle as a new topic. WeChat and Weibo are their stand-ins, which answer that the share was sent.
 */
public class ShareTest extends AppTestCase {

	/**
	 * Stores a 32x24 JPEG of the given colour in the server's files and adds it, dated now, to the
	 * current family's album. The returned Pic carries the ids and URLs that the tests pass to the
	 * panel.
	 */
	private Albums.Pic picture(int picType, int rgb) {
		return server.albums.add(account, family.familyId, picType,
				server.files.fileUrl(server.files.put("p.jpg", PhoneMedia.jpeg(rgb, 32, 24))), System.currentTimeMillis());
	}

	private static Picture bean(Albums.Pic p) {
		// The object makes a round trip through JSON: the server's GSON writes the Pic or Show,
		// and a plain Gson reads it as a Picture, so only fields whose JSON names match carry
		// over.
		return new Gson().fromJson(LocalServer.GSON.toJson(p), Picture.class);
	}

	private ShareActivity panel(int from, ShareBean bean, boolean isPic, String id, String type, Picture pic) {
		// Every launch carries all five extras, spelled exactly as written, sharbean included,
		// even when a test has no use for one of them.
		Intent intent = new Intent().putExtra("sharefrom", from).putExtra("sharbean", bean).putExtra("isSharePic", isPic)
				.putExtra("sharepicId", id).putExtra("shareType", type);
		// The Picture and its circleSource are added only for tests that pass a picture; the
		// circle share checks that this source reaches the topic composer.
		if (pic != null) {
			intent.putExtra("picture", pic).putExtra("circleSource", "imageDetail");
		}
		return host.launch(ShareActivity.class, intent);
	}

	/** A day of the album, shared from its page (AlbumItemActivity) to WeChat Moments: a link to the day's page. */
	@Test
	public void aDaySharedToMomentsIsALinkToItsPage() throws Exception {
		storeFamily("13800170301");
		signIn();
		Albums.Pic pic = picture(Albums.PHOTO, 0x99CC33);
		Albums.Day day = server.albums.dayById(pic.diaryId);
		day.diaryContent = "第一次去公园";
		ShareBean bean = new ShareBean();
		bean.shareTitle = "小宝的亲子日记";
		bean.shareWxContent = "快来看看小宝今天的照片";
		bean.shareBitmapUrl = pic.cpicUrl;
		ShareActivity share = panel(47, bean, false, day.diaryId, "1", null);

		// Taps the Moments button, then waits up to 5 s for the success toast before reading what
		// the server stored.
		host.click(share.findViewById(R.id.friend_share));
		assertTrue(host.runUntil(5000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(share.isFinishing());
		// Exactly one share record is expected for the account, so the tap must create one link
		// and no more.
		List<Shares.Share> links = server.shares.of(account.accountId);
		assertEquals(1, links.size());
		assertEquals("1", links.get(0).channel);
		assertEquals(day.diaryId, links.get(0).resId);
		// Fetches the link's page from the local server and checks that it holds both the day's
		// text and the picture URL; if the check fails, the message shows the page.
		String page = get(links.get(0).shareUrl);
		assertTrue(page, page.contains("第一次去公园") && page.contains(pic.cpicUrl));
	}

	/** A video shared from the picture viewer to Weibo: Weibo gets a web-page card whose link is the video's page. */
	@Test
	public void aVideoSharedToWeiboIsACardLinkingItsPage() throws Exception {
		storeFamily("13800170302");
		signIn();
		Albums.Pic video = picture(Albums.VIDEO, 0x336699);
		ShareBean bean = new ShareBean();
		bean.shareTitle = "宝宝相册";
		bean.shareWxContent = "宝宝的视频";
		bean.shareWbContent = "宝宝的视频";
		bean.shareBitmapUrl = video.cpicUrl;
		// Counts the requests already sent, so the request this tap adds is found at index sent
		// even if earlier tests left requests in the SDK's list.
		int sent = WeiboShareSDK.getSentRequests().size();
		ShareActivity share = panel(45, bean, false, video.picId, "2", bean(video));

		host.click(share.findViewById(R.id.weibo_share));
		assertTrue(host.runUntil(5000, () -> WeiboShareSDK.getSentRequests().size() > sent));
		SendMultiMessageToWeiboRequest request = WeiboShareSDK.getSentRequests().get(sent);
		Shares.Share link = server.shares.of(account.accountId).get(0);
		assertEquals("3", link.channel);
		// The card's action URL must equal the link the server made, so the card sent to Weibo
		// points at the video's page.
		assertEquals(link.shareUrl, request.multiMessage.mediaObject.actionUrl);
		assertEquals("宝宝的视频", request.multiMessage.textObject.text);
		assertTrue(get(link.shareUrl).contains(video.cpicUrl));
		// Uses endsWith because only the end of the toast text is checked; String.valueOf turns a
		// missing toast into "null" instead of throwing.
		assertTrue(host.runUntil(3000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("wb分享成功")));
	}

	/** An album (影集) shared to a WeChat friend is a link to the album's own page. */
	@Test
	public void anAlbumSharedToAWeChatFriendIsItsPage() {
		storeFamily("13800170303");
		signIn();
		Shows.Page first = new Shows.Page();
		first.rawPicUrl = server.files.fileUrl(server.files.put("a.jpg", PhoneMedia.jpeg(0xCC3366, 32, 24)));
		first.picComment = "第一页";
		// Creates a one-page album whose page has its own stored image; the server returns the
		// Show with its rpicUrl and wapAlbumUrl.
		Shows.Show album = server.shows.album(account, family.familyId, "1", "小宝一周岁", List.of(first));
		ShareBean bean = new ShareBean();
		bean.shareTitle = "宝宝相册";
		bean.shareWxContent = "我给宝宝做了一本影集";
		bean.shareBitmapUrl = album.rpicUrl;
		ShareActivity share = panel(48, bean, false, album.picId, "0", bean(album));

		host.click(share.findViewById(R.id.weixin_share));
		assertTrue(host.runUntil(5000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		Shares.Share link = server.shares.of(account.accountId).get(0);
		assertEquals("2", link.channel);
		// For an album, the shared link is the album's existing page URL rather than a newly made
		// page.
		assertEquals(album.wapAlbumUrl, link.shareUrl);
	}

	/** A photo goes to WeChat as the picture itself (no link is made); to a circle it becomes a new topic. */
	@Test
	public void aPhotoGoesToWeChatAsItselfAndToACircleAsATopic() {
		storeFamily("13800170304");
		signIn();
		Albums.Pic photo = picture(Albums.PHOTO, 0x66CC99);
		ShareBean bean = new ShareBean();
		bean.shareTitle = "宝宝相册";
		bean.shareBitmapUrl = photo.cpicUrl;
		// isSharePic is true here, and the empty share list checked after the WeChat toast shows
		// that the tap made no link.
		ShareActivity share = panel(45, bean, true, photo.picId, "2", bean(photo));

		host.click(share.findViewById(R.id.weixin_share));
		assertTrue(host.runUntil(5000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(server.shares.of(account.accountId).isEmpty());

		// The same panel is still open after the WeChat share, so the circle button can be tapped
		// next.
		host.click(share.findViewById(R.id.quanzi_share));
		AddTalkActivity topic = host.waitFor(AddTalkActivity.class, 3000);
		assertEquals(1, topic.getIntent().getIntExtra("from_pic_detail_share", 0));
		assertEquals(photo.picId, ((Picture) topic.getIntent().getSerializableExtra("picture")).getPicId());
		assertEquals("imageDetail", topic.getIntent().getStringExtra("source"));
	}

	/** A day of a family the user is not in gets no link, and nothing is shared. */
	@Test
	public void anotherFamilysDayGetsNoLink() {
		storeFamily("13800170305");
		// The picture is stored while the first family is current, so it belongs to that family;
		// the user then signs in as the second family.
		Albums.Pic theirs = picture(Albums.PHOTO, 0x6699CC);
		storeFamily("13800170306");
		signIn();
		ShareBean bean = new ShareBean();
		bean.shareTitle = "别人的日记";
		bean.shareBitmapUrl = theirs.cpicUrl;
		ShareActivity share = panel(47, bean, false, theirs.diaryId, "1", null);

		host.click(share.findViewById(R.id.weixin_share));
		// Runs for a fixed 2 s instead of waiting on a condition, because the expected outcome is
		// that nothing happens.
		host.run(2000);
		// With no toast at all and the panel still on top, the refused share neither reports
		// success nor closes the panel.
		assertTrue(ShadowToast.getTextOfLatestToast() == null);
		assertTrue(host.top() == share);
	}
}
