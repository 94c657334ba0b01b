/*
 * Shrinks an image file and writes it to CompressOptions.destFile: a bounds-only decode reads the
 * source size, findBestSampleSize turns it into a decoder sample factor, and the sampled bitmap is
 * encoded. compressFromPath samples against the option limits and encodes as JPEG at quality 60.
 * compressFromUri first derives an aspect-keeping target with getResizedDimension, rescales to it
 * if sampling left the bitmap larger, and writes through compressFile using the options' format
 * and quality. getFilePath turns content or file URIs into a path.
 */
package com.mivaro.babeshow.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompress {

	/**
	 * Screen size in pixels; these fields are static, so each constructor call overwrites them for
	 * all instances.
	 */
	public static int width;
	public static int height;
	/** 资源类型:文件 */
    public static final String FILE = "file";

    /**
     * 资源类型:内容提供器
     * <p/>
     * 该类型的资源一般是属于 系统应用程序 或者其他应用程序提供的
     */
    public static final String CONTENT = "content";


	Context mContext;

	public ImageCompress(Context context) {
		mContext = context;

		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;

	}

	String tag = "ImageCompress";

	@SuppressWarnings("unused")
	private void displayBriefMemory() {
		final ActivityManager activityManger = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		final android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
		activityManger.getMemoryInfo(info);

		// Shifting right by 10 divides bytes by 1024, so the value is logged in kilobytes.
		Log.i(tag, "系统剩余内存:" + (info.availMem >> 10) + "k");
		Log.i(tag, "系统是否处于低内存运行：" + info.lowMemory);
		Log.i(tag, "当系统剩余内存低于" + info.threshold + "时就看成低内存运行");
	}

	/**
	 * Limits default to 400 by 800 pixels; filepath is the source that both compress methods read.
	 */
	public static class CompressOptions {
		public static final int DEFAULT_WIDTH = 400;
		public static final int DEFAULT_HEIGHT = 800;

		/** 原文件路径 */
		public String filepath;
		
		/** 资源uri */
		public Uri uri;

		/** 输出文件路径 */
		public File destFile;
		

		/** 压缩后图片的最大大小 */
		public int maxWidth = DEFAULT_WIDTH;
		public int maxHeight = DEFAULT_HEIGHT;

		/** 指定输出图像的格式和质量 */
		public Bitmap.CompressFormat imgFormat = Bitmap.CompressFormat.JPEG;
		public int quality = 60;

	}
	
	
	public void compressFromPath(Context context, CompressOptions options) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This decode fills only outWidth and outHeight without allocating pixel memory; the flag
		// is cleared again before the real decode.
		BitmapFactory.decodeFile(options.filepath, opts);
		/**
		 * 最影响状态图片质量的参数，默认格式ARGB8888, 即4个字节
		 * RGB565:两个字节，去掉了ALPHA通道，因此拿不到ALPHA通道的值，也就是拿不到透明度的值
		 */
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		/**
		 * 当inPurgeable为true时，内存不够用时Bitmap的像素数据可以被回收，当他被再次需要时，会重新解码为Bitmap。
		 * inPurgeable设置为true，那么必须把inInputShareable也设置为true
		 */
		opts.inPurgeable = true;
		opts.inInputShareable = true;

		int actualWidth = opts.outWidth;
		int actualHeight = opts.outHeight;
		int scale = findBestSampleSize(actualWidth, actualHeight,
				options.maxWidth, options.maxHeight);
		// A factor of 1 or less, as when the source is already within the limits, becomes 2, so
		// the output is always sampled down.
		if (scale <= 1)
			scale = 2;
		/** 缩放因子 */
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		
		Bitmap resultBitmap = BitmapFactory.decodeFile(options.filepath, opts);
		FileOutputStream outputStream = null;
		try {

			if (resultBitmap != null) {
				outputStream = new FileOutputStream(options.destFile);
				resultBitmap.compress(Bitmap.CompressFormat.JPEG, 60,
						outputStream);

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (resultBitmap != null) {
					resultBitmap.recycle();
				}
			}
		}
	}

	/**
	 * 压缩并写入文件
	 * 
	 * @param context
	 * @param options
	 */
	public void compressFromUri(Context context, CompressOptions options) {

		long start = System.currentTimeMillis();
		
	   String uri =	options.filepath;
		// The source is read from filepath; with no path nothing is decoded or written.
		if(uri == null)
			return ;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri, opts);
		int actualWidth = opts.outWidth;
		int actualHeight = opts.outHeight;

		Log.e(tag, "actualWidth===" + actualWidth);
		Log.e(tag, "actualHeight===" + actualHeight);

		// 按照比例重新计算输出大小
		int desiredWidth = getResizedDimension(options.maxWidth,
				options.maxHeight, actualWidth, actualHeight);
		// Example: a 3000x4000 source with limits 400x800 gives width 400, because its height of
		// 533 fits within 800. It gives height 533, because a height of 800 would need width 600,
		// which is over 400, so the height becomes 400 / 0.75. Both keep the 3:4 shape.
		int desiredHeight = getResizedDimension(options.maxHeight,
				options.maxWidth, actualHeight, actualWidth);

		int scale = findBestSampleSize(actualWidth, actualHeight, desiredWidth,
				desiredHeight);
		if (scale == 1)
			scale = 2;
		/** 缩放因子 */
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		Bitmap tempBitmap;

		Log.e(tag, "inSampleSize===" + opts.inSampleSize);
		tempBitmap = BitmapFactory.decodeFile(uri, opts);

		// 再次缩放
		Bitmap bitmap = null;
		if (tempBitmap != null) {
			// Sampling shrinks only by whole factors, so the result may still exceed the target
			// and is then scaled to exactly desiredWidth by desiredHeight.
			if ((tempBitmap.getWidth() > desiredWidth)
					|| (tempBitmap.getHeight() > desiredHeight)) {

				bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,
						desiredHeight, true);
				tempBitmap.recycle();
			} else {
				bitmap = tempBitmap;
			}
		}

		if (options.destFile != null && bitmap != null) {
			// 写入文件
			compressFile(options, bitmap);
		}

		if (bitmap != null) {
			bitmap.recycle();
		}
		if (tempBitmap != null) {
			tempBitmap.recycle();
		}

		long stop = System.currentTimeMillis();

		Log.e("Preview", "compressTime====" + (stop - start));

	}

	/**
	 * A destination that cannot be opened is logged and nothing is written; the stream is flushed
	 * and closed in finally.
	 */
	private void compressFile(CompressOptions options, Bitmap bitmap) {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(options.destFile);
			bitmap.compress(options.imgFormat, options.quality, outputStream);
		} catch (FileNotFoundException e) {
			Log.e("ImageCompress", e.getMessage());
		} finally {

			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 获取最优的缩放因子
	 * 
	 * @param actualWidth
	 * @param actualHeight
	 * @param desiredWidth
	 * @param desiredHeight
	 * @return
	 */
	private static int findBestSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		// Averages the rounded ratios and adds 1. Example: 3000x4000 against 400x800 gives ratios
		// 7.5 and 5, rounded to 8 and 5; (8+5)/2 = 6 by long division, so the factor is 7. A
		// source smaller than the target rounds to 0 and 0, so the factor is 1.
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;

		long xp = Math.round(wr);
		long yp = Math.round(hr);
		int scale = (int) ((xp + yp) / 2) + 1;
		return scale;
	}

	private static int getResizedDimension(int maxPrimary, int maxSecondary,
			int actualPrimary, int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			return actualPrimary;
		}

		// If primary is unspecified, scale primary to match secondary's scaling
		// ratio.
		if (maxPrimary == 0) {
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		if (maxSecondary == 0) {
			return maxPrimary;
		}

		// A 0 limit leaves that side unconstrained. Otherwise the primary starts at its limit and
		// is cut back only if the matching secondary would pass its own limit.
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	/**
	 * Content URIs are resolved through the _data column of the first row returned, and file URIs
	 * by their path. Other schemes, a null cursor or no rows give null.
	 */
	private String getFilePath(Context context, Uri mUri) {
		String filepath = null;
		// 获取实际路径
		if (CONTENT.equalsIgnoreCase(mUri.getScheme())) {
			Cursor mCursor = context.getContentResolver().query(mUri,
					new String[] { "_data" }, null,
					null, null);

			if (mCursor == null) {
				return null;
			}
			try {
				if (mCursor.moveToNext()) {
					String tempFile = mCursor.getString(mCursor
							.getColumnIndex("_data"));
					filepath = tempFile;
				}
			} finally {
				mCursor.close();
			}

		}

		if (FILE.equalsIgnoreCase(mUri.getScheme())) {
			filepath = mUri.getPath();
		}
		return filepath;
	}
}
