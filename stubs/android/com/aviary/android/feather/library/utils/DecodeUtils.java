// Stand-in for the Aviary SDK's DecodeUtils: decodes the picture at a Uri (file path, file:// or content://) with BitmapFactory, sampled down by a power of two to fit within the size asked for.
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecodeUtils {

	/**
	 * 解码 uri 处的图片，按 2 的幂采样，取宽高都不超过 maxW x maxH 的最大一档（保持宽高比，不再缩放；
	 * maxW、maxH 不大于 0 时该边不限）；读不到或解不出返回 null。
	 * sizes 不为 null 时填入原大小和解码后的大小。
	 */
	public static Bitmap decode(Context context, Uri uri, int maxW, int maxH, ImageLoader.ImageSizes sizes) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeStream(context, uri, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int realWidth = options.outWidth;
			int realHeight = options.outHeight;
			int sample = 1;
			while ((maxW > 0 && (options.outWidth + sample - 1) / sample > maxW)
					|| (maxH > 0 && (options.outHeight + sample - 1) / sample > maxH)) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = decodeStream(context, uri, options);
			if (bitmap != null && sizes != null) {
				sizes.realWidth = realWidth;
				sizes.realHeight = realHeight;
				sizes.width = bitmap.getWidth();
				sizes.height = bitmap.getHeight();
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		String scheme = uri.getScheme();
		InputStream in = scheme == null || "file".equals(scheme) ? new FileInputStream(uri.getPath())
				: context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
