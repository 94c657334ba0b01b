/*
 * Blurs a bitmap by running a separable box blur three times, each pass horizontal then vertical.
 * The result approximates a Gaussian blur. doBlurJniBitMap picks the target bitmap, which is
 * either the input itself or a mutable ARGB_8888 copy, and reads its pixels into an int array. It
 * then ping-pongs between pix and tmp through boxBlur, which walks rows or columns by stride
 * arguments, while clamp repeats edge pixels past each end.
 */
package com.mivaro.babeshow.core.editimage.filter;

import android.graphics.Bitmap;

/**
 * 图片模糊：三遍横竖方框模糊，效果接近高斯模糊，半径越大越模糊。
 */
public class ImageBlur {

	/**
	 * @param sentBitmap 原图
	 * @param radius 模糊半径（像素），小于 1 时返回 null
	 * @param canReuseInBitmap 为 true 且原图可改时直接在原图上模糊，否则在副本上模糊
	 * @return 模糊后的图片，原图为空或无法复制时返回 null
	 */
	public static Bitmap doBlurJniBitMap(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (sentBitmap == null || radius < 1) {
			return null;
		}
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			// setPixels needs a mutable bitmap, and ARGB_8888 matches the packed ARGB ints that
			// boxBlur unpacks.
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			// 先横向（h 行，每行 w 个），再纵向（w 列，每列 h 个）
			boxBlur(pix, tmp, h, w, radius, 1, w);
			boxBlur(tmp, pix, w, h, radius, w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向做方框模糊，边缘像素向外延伸。lines 条线，每条 len 个像素；
	 * step 是线内相邻像素的下标间隔，lineStep 是相邻两条线起点的下标间隔。
	 */
	private static void boxBlur(int[] in, int[] out, int lines, int len, int r, int step, int lineStep) {
		// The window is primed with indices -r..r, clamped to the edges, then slid one pixel per
		// output. Each step adds pixel i+r+1 and drops pixel i-r, so a line costs O(len) whatever
		// r is.
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			long sa = 0, sr = 0, sg = 0, sb = 0;
			for (int k = -r; k <= r; k++) {
				int c = in[base + clamp(k, len) * step];
				// The unsigned shift keeps alpha in 0..255 even when its top bit is set.
				sa += (c >>> 24);
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (int) (((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div));
				int cOut = in[base + clamp(i - r, len) * step];
				int cIn = in[base + clamp(i + r + 1, len) * step];
				sa += (cIn >>> 24) - (cOut >>> 24);
				sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				sb += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
