/*
 * Blurs bitmaps in memory. fastBlur reads all pixels into one int array, runs boxBlur over the
 * rows and then over the columns, and writes the pixels back. boxBlur keeps a running sum for each
 * ARGB channel through add, so each pixel costs the same whatever the radius.
 */
package com.hx100.fishing.utils;

import android.graphics.Bitmap;

/**
 * Image helpers.
 */
public class ImageUtils {

	/**
	 * Blurs a bitmap with a box blur of the given radius (a horizontal then a vertical pass).
	 *
	 * @param canReuseInBitmap true to blur sentBitmap itself when it is mutable, false to blur a copy
	 */
	public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// Any radius below 1 returns the bitmap unchanged, though it may be a copy.
		if (radius < 1)
			return bitmap;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		boxBlur(pix, w, h, radius, true);
		boxBlur(pix, w, h, radius, false);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Each pixel becomes the mean of the 2r+1 pixels around it on its row (or column); edges repeat. */
	private static void boxBlur(int[] pix, int w, int h, int r, boolean horizontal) {
		// The same loop walks rows with step 1 or columns with step w; n is the window size.
		int lines = horizontal ? h : w, len = horizontal ? w : h, n = 2 * r + 1;
		int step = horizontal ? 1 : w;
		int[] out = new int[len];
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			long[] sum = new long[4];
			for (int k = -r; k <= r; k++) {
				// The first window clamps indexes below 0 to the first pixel: radius 2 sums p0,
				// p0, p0, p1, p2.
				add(sum, pix[start + Math.min(Math.max(k, 0), len - 1) * step], 1);
			}
			for (int i = 0; i < len; i++) {
				// Integer division truncates each channel: a sum of 1003 over 5 gives 200.
				out[i] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16 | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
				// The window slides one place by adding the pixel at i+r+1 and removing the one at
				// i-r. Both are clamped to the line, so the edges repeat.
				add(sum, pix[start + Math.min(i + r + 1, len - 1) * step], 1);
				add(sum, pix[start + Math.max(i - r, 0) * step], -1);
			}
			// Written back only after the whole line, so every mean uses the line's original
			// values.
			for (int i = 0; i < len; i++) {
				pix[start + i * step] = out[i];
			}
		}
	}

	private static void add(long[] sum, int p, int sign) {
		// >>> keeps alpha from sign-extending: an alpha of 255 adds 255, not -1.
		sum[0] += sign * (p >>> 24);
		sum[1] += sign * ((p >> 16) & 0xff);
		sum[2] += sign * ((p >> 8) & 0xff);
		sum[3] += sign * (p & 0xff);
	}
}
