package com.actionbarsherlock.internal.dialog;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds a 4x5 ColorMatrix filter that swaps each pixel's RGB for one fixed color and keeps its
 * alpha.
 */
public class ColorUtils {

	/**
	 * Builds a filter that paints with the given RGB color and keeps the alpha.
	 */
	public static ColorFilter getColorFilter(int color) {

		int red = (color & 0x00ff0000) / 65535;
		int green = (color & 0x0000ff00) / 255;
		int blue = color & 0x000000ff;

		// Each row gives one output channel and its fifth entry is an added constant. So R, G and
		// B become the fixed values, and alpha copies the source alpha.
		float colorTransform[] = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0, blue, 0, 0, 0, 1, 0 };
		ColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);

		return colorFilter;
	
	}

}
