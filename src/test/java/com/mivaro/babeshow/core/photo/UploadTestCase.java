/*
 * Sets up the simulated phone before each upload test: a fresh media store, mounted external
 * storage, an active wifi connection, and an empty upload queue with forced upload turned off.
 * Subclasses can then switch the network with network, read popups and view trees with popupView
 * and views, and read the server's album with albumPics. These helpers all go through the shared
 * Robolectric application, so they are meant for use after phone() has run.
 */
package com.mivaro.babeshow.core.photo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mivaro.babeshow.AppTestCase;
import com.mivaro.babeshow.PhoneMedia;
import com.mivaro.babeshow.core.photo.fileupload.TaskList;
import com.mivaro.babeshow.core.photo.fileupload.UploadService;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import localserver.Albums;

/**
 * The phone of the upload tests: its media store (PhoneMedia), its network (wifi unless a test says otherwise),
 * and the upload queue as a fresh install has it. The video cloud and the connectivity probe answer on port 80.
 */
public abstract class UploadTestCase extends AppTestCase {

	/**
	 * Replaced by a new install in phone() before each test, so a test gets a media store that no
	 * earlier test has used.
	 */
	protected PhoneMedia media;

	@Before
	public void phone() {
		media = PhoneMedia.install();
		// Every test starts with mounted storage; a test that wants another state sets it again
		// after this method has run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI);
		// the queue is kept in statics, as in the app's process
		TaskList.clear();
		// This flag is static like the queue, so it is reset as well; a true value left by an
		// earlier test would carry into this one.
		UploadService.forceUpload.set(false);
	}

	/** Puts the phone on wifi (TYPE_WIFI) or mobile data (TYPE_MOBILE). */
	protected static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a connected one of the given type, so the most recent
		// call to network decides which network the app sees.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** A view of the popup window the app shows last. */
	protected static View popupView(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView().findViewById(id);
	}

	/** The pictures of the family's album in the server, newest day first. */
	protected List<Albums.Pic> albumPics(String familyId) {
		List<Albums.Pic> list = new ArrayList<>();
		// Joins the days in the order server.albums.days returns them, and each day's pics in
		// their own order; nothing is sorted here.
		for (Albums.Day d : server.albums.days(familyId)) {
			list.addAll(d.pics);
		}
		return list;
	}

	/** Every view of a class under the view, in layout order. */
	protected static <T extends View> List<T> views(View root, Class<T> cls) {
		List<T> out = new ArrayList<>();
		collect(root, cls, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
		// This is a pre-order walk, so a matching ViewGroup is added before its children, and the
		// root itself can be in the result.
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
	}
}
