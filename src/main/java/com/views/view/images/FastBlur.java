package com.views.view.images;

import android.graphics.Bitmap;

/**
 * Stack blur: every pixel becomes the average of its neighbours up to radius away, weighted
 * like a stack (the nearer, the heavier: 1, 2, ... radius+1, ... 2, 1). The triangle weights are
 * got by running two box averages of radius+1 pixels one after the other, across the rows and
 * then down the columns.
 */
public class FastBlur {

	/**
	 * Returns the blurred bitmap, or null when radius is below 1. With canReuseInBitmap the given
	 * (mutable) bitmap is blurred in place, otherwise a copy is.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (radius < 1 || sentBitmap == null)
			return null;

		Bitmap bitmap;
		if (canReuseInBitmap) {
			bitmap = sentBitmap;
		} else {
			Bitmap.Config config = sentBitmap.getConfig();
			bitmap = sentBitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
		}
		if (bitmap == null)
			return null;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == 0 || h == 0)
			return bitmap;
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);

		int before = radius / 2;
		int after = radius - before;
		int[] line = new int[Math.max(w, h)];
		int[] tmp = new int[Math.max(w, h)];

		for (int y = 0; y < h; y++) {
			System.arraycopy(pix, y * w, line, 0, w);
			boxPass(line, tmp, w, before, after);
			boxPass(tmp, line, w, after, before);
			System.arraycopy(line, 0, pix, y * w, w);
		}
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++)
				line[y] = pix[y * w + x];
			boxPass(line, tmp, h, before, after);
			boxPass(tmp, line, h, after, before);
			for (int y = 0; y < h; y++)
				pix[y * w + x] = line[y];
		}

		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * dst[i] = average of src[i - before .. i + after], edge pixels repeated, per colour channel.
	 */
	private static void boxPass(int[] src, int[] dst, int n, int before, int after) {
		int div = before + after + 1;
		int sa = 0, sr = 0, sg = 0, sb = 0;
		for (int k = -before; k <= after; k++) {
			int p = src[clamp(k, n)];
			sa += p >>> 24;
			sr += (p >> 16) & 0xff;
			sg += (p >> 8) & 0xff;
			sb += p & 0xff;
		}
		for (int i = 0; i < n; i++) {
			dst[i] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
			int out = src[clamp(i - before, n)];
			int in = src[clamp(i + after + 1, n)];
			sa += (in >>> 24) - (out >>> 24);
			sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			sb += (in & 0xff) - (out & 0xff);
		}
	}

	private static int clamp(int i, int n) {
		return i < 0 ? 0 : (i >= n ? n - 1 : i);
	}
}
