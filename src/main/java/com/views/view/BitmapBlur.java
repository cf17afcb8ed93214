package com.views.view;

import android.graphics.Bitmap;

/**
 * Box blur for the blurred cover backgrounds: three rounds of averaging every pixel with its
 * neighbours up to RADIUS away, across and then down, which comes close to a gaussian blur.
 */
public class BitmapBlur {
	private static final int RADIUS = 10;
	private static final int ITERATIONS = 3;

	/**
	 * Returns a new, blurred ARGB_8888 bitmap; the given one is left as it is.
	 */
	public static Bitmap BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			// Each pass writes its result transposed, so two passes blur both ways and turn the
			// picture back.
			blurTransposed(inPixels, outPixels, width, height);
			blurTransposed(outPixels, inPixels, height, width);
		}
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		out.setPixels(inPixels, 0, width, 0, 0, width, height);
		return out;
	}

	/**
	 * Averages along each row of in (width x height) and stores row y as column y of out.
	 */
	private static void blurTransposed(int[] in, int[] out, int width, int height) {
		int div = RADIUS * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -RADIUS; i <= RADIUS; i++) {
				int rgb = in[row + clamp(i, width)];
				ta += rgb >>> 24;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			int outIndex = y;
			for (int x = 0; x < width; x++) {
				out[outIndex] = ((ta / div) << 24) | ((tr / div) << 16) | ((tg / div) << 8) | (tb / div);
				int rgbOut = in[row + clamp(x - RADIUS, width)];
				int rgbIn = in[row + clamp(x + RADIUS + 1, width)];
				ta += (rgbIn >>> 24) - (rgbOut >>> 24);
				tr += ((rgbIn >> 16) & 0xff) - ((rgbOut >> 16) & 0xff);
				tg += ((rgbIn >> 8) & 0xff) - ((rgbOut >> 8) & 0xff);
				tb += (rgbIn & 0xff) - (rgbOut & 0xff);
				outIndex += height;
			}
		}
	}

	private static int clamp(int i, int n) {
		return i < 0 ? 0 : (i >= n ? n - 1 : i);
	}
}
