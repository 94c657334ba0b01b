/*
 * Plays the phone's media side in Robolectric tests. An in-memory SQLite provider is registered
 * under MediaStore's authority, and helpers write real files under external storage and add
 * matching rows. It also sets up Robolectric's shadows so MediaMetadataRetriever, Camera,
 * CamcorderProfile and MediaRecorder give the app believable answers. photo, video and call (for
 * MediaStore.scanFile) all write rows through the private insert helper. query, insert, delete and
 * update map a content URI to a table with table() and do nothing for other URIs. takePhoto and
 * film drive the app's camera and recorder screens through an AppHost.
 */
package com.mivaro.babeshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.mivaro.babeshow.core.album.recordervedio.CaptureVideoActivity;
import com.mivaro.babeshow.utils.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The phone's pictures and videos as MediaStore lists them: a provider for the "media" authority over two tables
 * (images, video) with MediaStore's column names, and the files themselves, written under the external storage
 * where a phone keeps them (e.g. DCIM/Camera). A video's file is small made-up bytes; the frames the phone's
 * decoder would give for it (for thumbnails) are registered with its size and duration.
 */
public class PhoneMedia extends ContentProvider {

	/**
	 * Both tables share this column list; orientation defaults to 0, and duration stays null for
	 * photos.
	 */
	private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
			+ " bucket_display_name TEXT, bucket_id INTEGER, datetaken INTEGER, date_modified INTEGER,"
			+ " date_added INTEGER, _size INTEGER, mime_type TEXT, width INTEGER, height INTEGER,"
			+ " orientation INTEGER DEFAULT 0, duration INTEGER";

	/**
	 * Created in onCreate with a null path, so it lives only in memory and ends with the provider.
	 */
	private SQLiteDatabase db;

	/** Installs the provider, as the phone's media store, for the test's app. */
	public static PhoneMedia install() {
		return Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY).get();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
		db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
		return true;
	}

	/** The folder a phone keeps its camera's pictures in (DCIM/Camera on the external storage). */
	public static File cameraFolder() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
	}

	/** A small JPEG of one colour (w x h), as a camera would write it. */
	public static byte[] jpeg(int rgb, int w, int h) {
		// A 64 x 48 call fills the image with the colour, then draws a darker 32 x 24 block from
		// (16, 12), so the JPEG is not one flat colour.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(rgb));
		g.fillRect(0, 0, w, h);
		g.setColor(new java.awt.Color(rgb).darker());
		g.fillRect(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			// ImageIO writes to memory here; an IOException is rethrown unchecked so callers need
			// not handle it.
			throw new IllegalStateException(e);
		}
	}

	/** Writes a photo into the folder and lists it in the media store; returns its file. */
	public File photo(File folder, String name, long dateTaken, int rgb) {
		File f = write(new File(folder, name), jpeg(rgb, 64, 48));
		// The row carries the 64 x 48 size of the JPEG just written.
		insert("images", f, dateTaken, "image/jpeg", 64, 48, null);
		return f;
	}

	/**
	 * Writes a video of the given length into the folder, lists it in the media store, and gives the phone's decoder
	 * its size, duration and middle frame; returns its file.
	 */
	public File video(File folder, String name, long dateTaken, int durationMs, int bytes) {
		byte[] data = new byte[bytes];
		// Each byte comes from its index and the name's hash; for example, index 2 with a hash of
		// 5 gives 67, so two names give two different files of the same length.
		for (int i = 0; i < bytes; i++) {
			data[i] = (byte) (i * 31 + name.hashCode());
		}
		File f = write(new File(folder, name), data);
		// The row reports 320 x 240 whatever the bytes are, matching the size that frames gives
		// the decoder.
		insert("video", f, dateTaken, "video/mp4", 320, 240, durationMs);
		frames(f.getAbsolutePath(), durationMs);
		return f;
	}

	/** Gives the phone's decoder the size, duration and frames of a video file (a recording the camera made). */
	public static void frames(String path, int durationMs) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(durationMs));
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(90, 140, 200));
		// Frame times are in microseconds: a 3000 ms clip gets its frame at 1,500,000, the middle.
		// The second frame, at -1, is the time that the no-argument getFrameAtTime asks for.
		ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000L / 2, frame);
		ShadowMediaMetadataRetriever.addFrame(path, -1, frame);
	}

	/**
	 * Plays the system camera that the app asked for (TakePicActivity): writes the photo into the newest file the app
	 * made for it and answers RESULT_OK.
	 */
	public static void takePhoto(AppHost host, byte[] jpeg) throws IOException {
		// Waits up to 3000 for the app to start the capture intent; without that intent there is
		// no file to fill.
		if (!host.runUntil(3000, () -> host.outside(MediaStore.ACTION_IMAGE_CAPTURE) != null)) {
			throw new AssertionError("the camera was not asked for");
		}
		File newest = null;
		// Among the files with this name prefix, the one modified last is taken, with a tie going
		// to the one listed later.
		for (File f : FileUtils.createFolders().listFiles()) {
			if (f.getName().startsWith("panyixinlan_") && (newest == null || f.lastModified() >= newest.lastModified())) {
				newest = f;
			}
		}
		Files.write(newest.toPath(), jpeg);
		// The answer carries no data intent: the photo is already in the file the app named.
		host.answer(host.outside(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
	}

	/** The phone's back camera, with the recording qualities its recorder offers. */
	public static void backCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is the only camera, and it faces back.
		ShadowCamera.addCameraInfo(0, back);
		for (int quality : new int[] { CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_CIF,
				CamcorderProfile.QUALITY_480P }) {
			// All three qualities get the same profile, so whichever one the recorder picks, it
			// gets the same settings.
			ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(0, quality,
					MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1048576, 30, 640, 480,
					MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		}
	}

	/**
	 * Films in the app's recorder: starts it, writes what the camera sees into the file it gave the phone's recorder,
	 * and runs until its clock shows two seconds; returns the clip. The recorder still runs.
	 */
	public static byte[] film(AppHost host, CaptureVideoActivity rec) throws Exception {
		// Lets the recorder screen finish starting before the start button is tapped.
		host.run(300);
		host.click(rec.findViewById(R.id.start));
		// The recorder is a private field of the screen, read by reflection; its shadow holds the
		// output path the screen gave it.
		Field f = CaptureVideoActivity.class.getDeclaredField("mMediaRecorder");
		f.setAccessible(true);
		String path = shadowOf((MediaRecorder) f.get(rec)).getOutputPath();
		byte[] clip = new byte[6000];
		for (int i = 0; i < clip.length; i++) {
			// The clip's bytes are its index times 7; frames then gives the decoder a 3000 ms clip
			// at that path.
			clip[i] = (byte) (i * 7);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(clip);
		}
		frames(path, 3000);
		TextView clock = (TextView) rec.findViewById(R.id.timeclock);
		// The clock shows mm:ss, so string order is time order: 00:01 is before 00:02, and 00:03
		// passes.
		if (!host.runUntil(5000, () -> clock.getText().toString().compareTo("00:02") >= 0)) {
			throw new AssertionError("the recorder's clock stands at " + clock.getText());
		}
		return clip;
	}

	/**
	 * What the media provider does for MediaStore.scanFile (Android calls it for a file:// address the app hands
	 * the camera app): lists the file (again) and answers its content:// address.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Any other method, or a scan without a path, gets null.
		if (!"scan_file".equals(method) || arg == null) {
			return null;
		}
		File f = new File(arg);
		// The extension decides the table, case ignored: clip.MP4 goes to video, and anything that
		// is not .mp4 or .3gp goes to images.
		boolean video = f.getName().toLowerCase().matches(".*\\.(mp4|3gp)");
		String table = video ? "video" : "images";
		// An earlier row for the same path is deleted first, so a repeated scan leaves one row,
		// under a new id.
		db.delete(table, "_data = ?", new String[] { f.getAbsolutePath() });
		// Scanned rows carry a 0 x 0 size and no duration, and their date taken is the file's
		// modification time.
		long id = insert(table, f, f.lastModified(), video ? "video/mp4" : "image/jpeg", 0, 0, null);
		Bundle out = new Bundle();
		// The answer is the new row's address; for example, video row 3 gives the video
		// EXTERNAL_CONTENT_URI plus /3.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(
				video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				String.valueOf(id)));
		return out;
	}

	/** The file a content:// address of this store names. */
	public File file(Uri uri) {
		// Because a selection is passed, query takes its general branch and matches the id from
		// the URI's last segment. A URI of no known table, or an id with no row, gives null.
		try (Cursor c = query(uri, new String[] { "_data" }, "_id = ?", new String[] { uri.getLastPathSegment() },
				null)) {
			return c != null && c.moveToFirst() ? new File(c.getString(0)) : null;
		}
	}

	private long insert(String table, File f, long dateTaken, String mime, int w, int h, Integer durationMs) {
		ContentValues v = new ContentValues();
		v.put("_data", f.getAbsolutePath());
		v.put("_display_name", f.getName());
		// The bucket name is the folder's name, such as Camera for DCIM/Camera. The bucket id is
		// the hash of the lowercased folder path, so every file in one folder shares one bucket.
		v.put("bucket_display_name", f.getParentFile().getName());
		v.put("bucket_id", f.getParentFile().getAbsolutePath().toLowerCase().hashCode());
		v.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
		// These columns hold seconds: a lastModified of 5,432 ms gives 5.
		v.put("date_modified", f.lastModified() / 1000);
		v.put("date_added", f.lastModified() / 1000);
		v.put("_size", f.length());
		v.put("mime_type", mime);
		v.put("width", w);
		v.put("height", h);
		v.put("duration", durationMs);
		return db.insert(table, null, v);
	}

	private static File write(File f, byte[] bytes) {
		// Missing folders are made first; a write failure becomes an unchecked
		// IllegalStateException.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return f;
	}

	private static String table(Uri uri) {
		String p = uri.getPath() == null ? "" : uri.getPath();
		// Only the external images and video collections map to a table; any other path gives
		// null, and each provider method then answers null or 0.
		return p.startsWith("/external/images/media") ? "images" : p.startsWith("/external/video/media") ? "video" : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		String id = uri.getLastPathSegment();
		// An item URI such as …/external/images/media/7 with no selection of its own returns row
		// 7. With a selection, the selection alone filters the whole table.
		if (table != null && selection == null && id != null && id.matches("\\d+")) {
			// one item's address (…/media/<id>): that item, as MediaStore answers it
			return db.query(table, projection, "_id = ?", new String[] { id }, null, null, sortOrder);
		}
		return table == null ? null : db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "images".equals(table(uri)) ? "image/jpeg" : "video".equals(table(uri)) ? "video/mp4" : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		// The new row's address is the collection URI plus the id SQLite gave; an insert SQLite
		// refuses yields -1 as that id.
		return table == null ? null : Uri.withAppendedPath(uri, String.valueOf(db.insert(table, null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		return table == null ? 0 : db.delete(table, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		return table == null ? 0 : db.update(table, values, selection, selectionArgs);
	}
}
