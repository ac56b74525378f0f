/*
 * Sorts the default display into a size bucket by its longer side in pixels, which the constructor
 * measures once.
 */
package com.valvaren.util;

import android.content.Context;
import android.view.WindowManager;

public class ScreenDensity {
	public static String LDPI   = "ldpi";
	public static String MDPI   = "mdpi";
	public static String HDPI   = "hdpi";
	public static String XLARGE = "xlarge";

	/**
	 * These fields are static, so each new instance overwrites the sides that older instances
	 * report through their getters.
	 */
	private static int    longSide;
	private static int    shortSide;
	private        String bucket;

	public ScreenDensity(Context ctx) {
		WindowManager manager      = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		int           displayWidth = manager.getDefaultDisplay().getWidth();
		int           displayHeight = manager.getDefaultDisplay().getHeight();

		longSide = (displayHeight > displayWidth) ? displayHeight : displayWidth;
		shortSide = (displayHeight < displayWidth) ? displayHeight : displayWidth;

		// Example: an 800×480 display has a long side of 800 and lands in hdpi; long sides between
		// the listed ranges, such as 520, and sides above them, such as 1280, fall through to
		// xlarge.
		if (longSide >= 310 && longSide <= 330) {
			bucket = "ldpi";
		} else if (longSide >= 450 && longSide <= 500) {
			bucket = "mdpi";
		} else if (longSide == 533) {
			bucket = "hdpi";
		} else if ((longSide >= 569 && longSide <= 900)) {
			bucket = "hdpi";
		} else if (longSide >= 940 && longSide <= 980) {
			bucket = "hdpi";
		} else {
			bucket = "xlarge";
		}
	}

	public int getLongSide() {
		return longSide;
	}

	public int getShortSide() {
		return shortSide;
	}

	public String getBucket() {
		return bucket;
	}
}
