package com.welrilia.gestures;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the hair colouring: hue rotation and brightness.
 */
public class ColorFilters {

	/**
	 * Turns the hue by value degrees, keeping each pixel's luminance. Greys stay grey.
	 */
	public static ColorFilter hueFilter(float value) {
		float angle = (float) Math.toRadians(value);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		ColorMatrix cm = new ColorMatrix(new float[] {
				lumR + cos * (1 - lumR) + sin * (-lumR), lumG + cos * (-lumG) + sin * (-lumG), lumB + cos * (-lumB) + sin * (1 - lumB), 0, 0,
				lumR + cos * (-lumR) + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB + cos * (-lumB) + sin * -0.283f, 0, 0,
				lumR + cos * (-lumR) + sin * (-(1 - lumR)), lumG + cos * (-lumG) + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
				0, 0, 0, 1, 0 });
		return new ColorMatrixColorFilter(cm);
	}

	/**
	 * Adds value to the red, green and blue channels, within the filter's range of -100..100;
	 * alpha is kept. FrizureBoje splits larger shifts into two passes for this range.
	 */
	public static ColorFilter brightnessFilter(float value) {
		value = Math.max(-100f, Math.min(100f, value));
		ColorMatrix cm = new ColorMatrix(new float[] {
				1, 0, 0, 0, value,
				0, 1, 0, 0, value,
				0, 0, 1, 0, value,
				0, 0, 0, 1, 0 });
		return new ColorMatrixColorFilter(cm);
	}
}
