package com.mivaro.babeshow.core.photo.imagezoom.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.mivaro.babeshow.core.album.utils.ImageUtils;
import com.mivaro.babeshow.core.editimage.utils.BitmapUtils;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按 Uri 解码图片（file:// 或 content://），可限定最大宽高
 */
public class DecodeUtils {

	/**
	 * 解码 uri 指向的图片，宽高不小于 maxW x maxH 的前提下按 2 的幂采样（任一 <= 0 表示不限），
	 * 本地文件按 EXIF 转正。读不出时返回 null。
	 */
	public static Bitmap decode(Context context, Uri uri, int maxW, int maxH) {
		if (context == null || uri == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (!decodeStream(context, uri, options)) {
			return null;
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, maxW, maxH);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decodeStreamBitmap(context, uri, options);
		if (bitmap == null) {
			return null;
		}
		if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
			int degree = ImageUtils.readPicDegree(uri.getPath());
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
			}
		}
		return bitmap;
	}

	private static boolean decodeStream(Context context, Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			BitmapFactory.decodeStream(in, null, options);
			return true;
		} catch (IOException e) {
			LogBabyShow.e("DecodeUtils: " + e.getMessage());
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	private static Bitmap decodeStreamBitmap(Context context, Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return in == null ? null : BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			LogBabyShow.e("DecodeUtils: " + e.getMessage());
			return null;
		} catch (OutOfMemoryError e) {
			LogBabyShow.e("DecodeUtils: out of memory");
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
