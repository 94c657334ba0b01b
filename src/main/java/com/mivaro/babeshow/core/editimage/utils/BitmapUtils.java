/*
 * Decodes, scales, rotates and JPEG-compresses bitmaps for upload, album and share images.
 * compressToFile chains several steps: getSampledBitmap decodes at a power-of-two sample,
 * scaleToFit brings the image within the exact bound, rotate applies the EXIF angle from
 * ImageUtils.readPicDegree, and compressToSize lowers JPEG quality in steps. The result is then
 * written through a temp file. The splash share path runs composeSplashPicture, mergeBitmap and
 * MatrixShareBitmap in that order, each producing a new bitmap except where scaleToFit returns its
 * input. Intermediates created here are recycled; rotate also recycles the bitmap passed to it.
 */
package com.mivaro.babeshow.core.editimage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.utils.ImageUtils;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具：上传和影集用的压缩、按尺寸解码、分享图的缩放和合成。
 */
public class BitmapUtils {
	/** 上传压缩时的最长边 */
	private static final int UPLOAD_MAX_SIDE = 1600;
	/** 影集图片压缩时的最长边 */
	private static final int ALBUM_MAX_SIDE = 1280;
	/** 分享图的最大宽度 */
	private static final int SHARE_MAX_WIDTH = 720;
	/** 发给微信的分享图最长边 */
	private static final int WX_SHARE_MAX_SIDE = 640;

	// ======================== 压缩到文件 ========================

	/**
	 * 上传前压缩：按 EXIF 转正，最长边不超过 1600，JPEG 质量逐级降低直到不超过 maxKb（到质量 30 为止）。
	 * 写到 dest（可以与 src 相同），成功返回 true。
	 */
	public static boolean getImageCompress2(String src, String dest, int maxKb) {
		return compressToFile(src, dest, maxKb, UPLOAD_MAX_SIDE);
	}

	/**
	 * 影集图片压缩：规则同 getImageCompress2，最长边不超过 1280。
	 */
	public static boolean getYJImageCompress(String src, String dest, int maxKb) {
		return compressToFile(src, dest, maxKb, ALBUM_MAX_SIDE);
	}

	/**
	 * Null paths and undecodable images both give false.
	 */
	private static boolean compressToFile(String src, String dest, int maxKb, int maxSide) {
		if (src == null || dest == null) {
			return false;
		}
		// Sampling only gets within a factor of two of maxSide, and scaleToFit finishes the job. A
		// 6400x4800 source with maxSide 1600 samples by 2 to 3200x2400, then scales by 0.5 to
		// 1600x1200.
		Bitmap sampled = getSampledBitmap(src, maxSide, maxSide);
		if (sampled == null) {
			return false;
		}
		int degree = ImageUtils.readPicDegree(src);
		Bitmap bitmap = scaleToFit(sampled, maxSide, maxSide);
		// scaleToFit returns the same object when no scaling is needed, so recycling it
		// unconditionally would destroy the bitmap still in use.
		if (bitmap != sampled) {
			sampled.recycle();
		}
		// Rotating after scaling works on fewer pixels, and the square maxSide bound still holds
		// after a turn.
		if (degree != 0) {
			bitmap = rotate(bitmap, degree);
		}
		byte[] data = compressToSize(bitmap, maxKb);
		bitmap.recycle();
		File target = new File(dest);
		// Writing to a temp file first means dest is replaced only after a full write, and dest
		// may equal src because the source is already decoded.
		File tmp = new File(dest + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			// If an existing target cannot be deleted, the write is abandoned and the temp file
			// removed.
			if (target.exists() && !target.delete()) {
				tmp.delete();
				return false;
			}
			return tmp.renameTo(target);
		} catch (IOException e) {
			LogBabyShow.e("compressToFile: " + e.getMessage());
			tmp.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * JPEG 压缩：从质量 90 起每次降 10，直到不超过 maxKb 或到质量 30
	 */
	private static byte[] compressToSize(Bitmap bitmap, int maxKb) {
		int quality = 90;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// maxKb <= 0 means a single encode at 90. With a limit, quality goes 90, 80, ... 30, for
		// at most seven encodes, and the last result may still exceed maxKb.
		while (maxKb > 0 && baos.size() > maxKb * 1024 && quality > 30) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	// ======================== 解码 ========================

	/**
	 * 按目标宽高解码本地图片：取不小于目标尺寸的最大 2 的幂采样率；宽高 <= 0 表示不限。读不出时返回 null。
	 */
	public static Bitmap getSampledBitmap(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads dimensions without allocating pixels, and non-positive sizes
		// mean the file could not be read as an image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			LogBabyShow.e("getSampledBitmap: out of memory " + path);
			return null;
		}
	}

	/**
	 * 采样率：宽高都不小于目标尺寸时的最大 2 的幂
	 */
	public static int calculateInSampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubles only while both halved sides stay at or above the request. For 4000x3000 asking
		// 1000x1000: 2 gives 2000x1500, which passes, but 4 gives 750 height, which fails, so the
		// result is 2.
		while (srcWidth / (inSampleSize * 2) >= reqWidth && srcHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	// ======================== 分享图 ========================

	/**
	 * 分享缩略图：等比缩到 maxWidth x maxHeight 以内，再按 JPEG 压到不超过 maxKb，返回压缩后的位图。
	 * 例如微博要求缩略图小于 32KB。
	 */
	public static Bitmap compressShare(Bitmap bitmap, int maxKb, int maxWidth, int maxHeight) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// Decoding the JPEG bytes back means the returned bitmap carries the compression loss. The
		// result is always a new bitmap, and the input is left intact.
		Bitmap scaled = scaleToFit(bitmap, maxWidth, maxHeight);
		byte[] data = compressToSize(scaled, maxKb);
		if (scaled != bitmap) {
			scaled.recycle();
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 小屏用的背景图：宽高各缩小一半
	 */
	public static Bitmap compressByMultiple(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f);
		// Returns a new filtered half-size bitmap; the input is not recycled.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 控件当前显示内容的截图；控件还没有尺寸时返回 null
	 */
	public static Bitmap getBitmapFromView(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 启动页分享图第一步：把启动图按屏幕比例居中裁剪（与启动页的显示一致），宽度不超过 720
	 */
	public static Bitmap composeSplashPicture(Bitmap picture, Context context) {
		if (picture == null || picture.isRecycled()) {
			return null;
		}
		// App-stored screen size is used first, and display metrics are the fallback when it is
		// unset.
		int screenWidth = MainApplication.getInstance().getScreenWidth();
		int screenHeight = MainApplication.getInstance().getScreenHight();
		if (screenWidth <= 0 || screenHeight <= 0) {
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		}
		int outWidth = Math.min(SHARE_MAX_WIDTH, screenWidth);
		// Long arithmetic avoids overflow. A 1080x1920 screen gives outWidth 720 and outHeight
		// 1280.
		int outHeight = Math.max(1, (int) ((long) outWidth * screenHeight / screenWidth));
		// 居中裁剪：取源图中与输出同比例的最大区域
		float srcRatio = (float) picture.getWidth() / picture.getHeight();
		float outRatio = (float) outWidth / outHeight;
		Rect srcRect;
		// A 1000x1000 picture against ratio 0.5625 is wider, so w=562 and left=219, keeping the
		// middle 562px strip.
		if (srcRatio > outRatio) {
			int w = (int) (picture.getHeight() * outRatio);
			int left = (picture.getWidth() - w) / 2;
			srcRect = new Rect(left, 0, left + w, picture.getHeight());
		} else {
			int h = (int) (picture.getWidth() / outRatio);
			int top = (picture.getHeight() - h) / 2;
			srcRect = new Rect(0, top, picture.getWidth(), top + h);
		}
		Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(picture, srcRect, new Rect(0, 0, outWidth, outHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/**
	 * 启动页分享图第二步：在图片下方拼接一条白底署名栏（应用图标 + 应用名）
	 */
	public static Bitmap mergeBitmap(Bitmap picture, Context context) {
		if (picture == null || picture.isRecycled()) {
			return null;
		}
		int width = picture.getWidth();
		// The bar is a sixth of the width but at least 48px. Width 720 gives bar 120, padding 20,
		// icon 80 and text size 40.
		int barHeight = Math.max(48, width / 6);
		Bitmap out = Bitmap.createBitmap(width, picture.getHeight() + barHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(picture, 0, 0, null);

		int padding = barHeight / 6;
		int iconSize = barHeight - padding * 2;
		int top = picture.getHeight();
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		if (icon != null) {
			canvas.drawBitmap(icon, null, new Rect(padding, top + padding, padding + iconSize, top + padding + iconSize),
					new Paint(Paint.FILTER_BITMAP_FLAG));
			icon.recycle();
		}
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(iconSize / 2f);
		String appName = context.getString(R.string.app_name);
		// ascent is negative, so this baseline puts the text's vertical middle on the bar's centre
		// line.
		float textY = top + barHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(appName, padding * 2 + iconSize, textY, textPaint);
		return out;
	}

	/**
	 * 启动页分享图第三步：用 Matrix 等比缩小到最长边不超过 640，供微信分享
	 */
	public static Bitmap MatrixShareBitmap(Bitmap bitmap, Context context) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// Returns the input itself when it already fits within 640.
		return scaleToFit(bitmap, WX_SHARE_MAX_SIDE, WX_SHARE_MAX_SIDE);
	}

	// ======================== 内部 ========================

	/**
	 * 等比缩小到 maxWidth x maxHeight 以内；已经在范围内时返回原图
	 */
	private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = 1f;
		if (maxWidth > 0 && width > maxWidth) {
			scale = Math.min(scale, (float) maxWidth / width);
		}
		if (maxHeight > 0 && height > maxHeight) {
			scale = Math.min(scale, (float) maxHeight / height);
		}
		// Only a positive bound that a side exceeds lowers the scale. 1280x720 into 640x640 gives
		// 0.5, so 640x360.
		if (scale >= 1f) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	private static Bitmap rotate(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return its source unchanged, so the input is recycled only when a
		// distinct bitmap came back.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
