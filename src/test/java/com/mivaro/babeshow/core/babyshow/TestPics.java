/*
 * Static helpers shared by this package's show and album tests. jpeg makes pictures in memory,
 * photos stores them on the local server as album photos, and rows and withText read texts out of
 * views. useTemplate, make and compose walk from the template tab toward the album editor, each
 * calling the one before it and waiting on the host for the next screen. Callers carry on from the
 * activity that is returned.
 */
package com.mivaro.babeshow.core.babyshow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.babeshow.AppHost;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.SeleteDirActivity;
import com.mivaro.babeshow.core.babyshow.activity.CreatAlbumActivity;
import com.mivaro.babeshow.core.babyshow.activity.PreviewTempleActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectInCloudAlbumActivity;
import com.mivaro.babeshow.core.babyshow.activity.SelectModelActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import localserver.Accounts;
import localserver.Albums;
import localserver.Families;
import localserver.Files;
import localserver.LocalServer;

/** What the show and album tests share: small pictures made in code, photos in the album, and the way to a template album. */
final class TestPics {
	private TestPics() {
	}

	/** A small JPEG of one colour, wider for a higher n. */
	static byte[] jpeg(int n) {
		// The width 40 + n and the green value 40·n mod 256 make each n's bytes differ: n = 1
		// gives 41×30 in rgb(200, 40, 100), and n = 7 gives green 280 mod 256 = 24.
		Bitmap b = Bitmap.createBitmap(40 + n, 30, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(Color.rgb(200, 40 * n % 256, 100));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** Puts n photos in the family's album on one day, as uploads leave them. */
	static List<Albums.Pic> photos(LocalServer server, Accounts.Account who, Families.Family f, int n) {
		List<Albums.Pic> list = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Photo i is stored as p<i>.jpg holding jpeg(i), so its picture is 40 + i pixels wide.
			Files.Stored file = server.files.put("p" + i + ".jpg", jpeg(i));
			// The date stamps start at 1420000000000 ms and rise 1000 ms per photo in list order.
			list.add(server.albums.add(who, f.familyId, Albums.PHOTO, server.files.fileUrl(file),
					1420000000000L + i * 1000L));
		}
		return list;
	}

	/** What the user sees scrolling through the list: the texts of every row. */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		// getView is called for every adapter item with no recycled view, so rows off screen are
		// read too; a null adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** The first view under root showing the text. */
	static View withText(View root, String text) {
		// The search is depth-first: a TextView that matches is returned before its children are
		// searched, siblings are tried in child order, and the result is null when nothing
		// matches.
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the View form, this fails the test with the screen's texts when no view matches.
	 */
	static View withText(Activity a, String text) {
		View v = withText(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + AppHost.texts(a));
		}
		return v;
	}

	/** From the album screen's template tab: previews the template at position and taps 使用模板. */
	static PreviewTempleActivity useTemplate(AppHost host, SelectModelActivity models, int position) {
		host.click(models.findViewById(R.id.model_tab));
		GridView grid = (GridView) models.findViewById(R.id.gridview_model);
		// The grid fills after the template list loads, so position must be below its count before
		// the click.
		host.runUntil(15000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, position);
		PreviewTempleActivity preview = host.waitFor(PreviewTempleActivity.class, 15000);
		// tv_post is 使用模板; the preview is returned while the zip is still being handled, so
		// callers wait for the next screen themselves.
		host.click(preview.findViewById(R.id.tv_post));
		return preview;
	}

	/**
	 * From the album screen: uses the first template and picks the photos of the cloud album's newest day, then
	 * 制作: the pictures are fetched and the album's edit page opens.
	 */
	static CreatAlbumActivity compose(AppHost host, SelectModelActivity models) {
		make(host, models);
		// The wait is long because the selected pictures are fetched before the edit page opens.
		return host.waitFor(CreatAlbumActivity.class, 30000);
	}

	/** As compose, up to the tap on 制作: the cloud album's picker, which then fetches the pictures. */
	static SelectInCloudAlbumActivity make(AppHost host, SelectModelActivity models) {
		useTemplate(host, models, 0);
		// Using the template leads to the folder picker, where the first folder is clicked.
		SeleteDirActivity dirs = host.waitFor(SeleteDirActivity.class, 10000);
		ListView folders = (ListView) dirs.findViewById(R.id.folder_list);
		host.runUntil(15000, () -> folders.getChildCount() > 0);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		SelectInCloudAlbumActivity cloud = host.waitFor(SelectInCloudAlbumActivity.class, 15000);
		// The select views appear only after the picker loads; the first one is ticked, then
		// create_button is tapped.
		host.runUntil(15000, () -> cloud.findViewById(R.id.select) != null);
		host.click(cloud.findViewById(R.id.select));
		host.click(cloud.findViewById(R.id.create_button));
		return cloud;
	}
}
