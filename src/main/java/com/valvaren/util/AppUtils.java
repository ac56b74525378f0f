/*
 * Static helpers for decimal rounding, mapping instrument codes to sound locations, writing and
 * reading default shared preferences, and checking for an active network. The two instrument
 * lookups share most of their codes, and each falls back to a piano entry for any code it does not
 * list.
 */
package com.valvaren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.valvaren.player.StoragePaths;

import java.math.BigDecimal;

public class AppUtils {
	/**
	 * Rounds half up from the exact binary value of d and then narrows to float: roundFloat(1.25,
	 * 1) gives 1.3, but a decimal tie that is not exact in binary can round down.
	 */
	public static float roundFloat(double d, int decimalPlace) {
		BigDecimal   bd = new BigDecimal(d);

		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);

		return bd.floatValue();
	}

	/**
	 * Unlisted codes, including negative ones, get the piano path, so the result is never null.
	 */
	public static String getSoundPath(int instrument) {
		String path = null;

		switch (instrument) {
			case 0 :
				path = "sound/piano";
				break;
			case 17 :
				path = "sound/organ";
				break;
			case 22 :
				path = "sound/harmonica";
				break;
			case 24 :
				path = "sound/guitar";
				break;
			case 32 :
				path = "sound/bass";
				break;
			case 40 :
				path = "sound/violin";
				break;
			case 56 :
				path = "sound/trumpet";
				break;
			case 64 :
				path = "sound/sax";
				break;
			case 112 :
				path = "sound/bell";
				break;
			case 114 :
				path = "sound/macaras";
				break;
			case 116 :
				path = "sound/handdrum";
				break;
			case 118 :
				path = "sound/drum";
				break;
			default :
				path = "sound/piano";
		}
		return path;
	}

	/**
	 * Returns the location that StoragePaths.soundPath builds from the package name and a display
	 * name, not a bare name. Code 999 is known only here, and unlisted codes map to Piano HQ.
	 */
	public static String getInstrumentName(int instrument, Context ctx) {
		String path    = null;
		String pkgName = ctx.getPackageName();

		switch (instrument) {
			case 999:
				path = StoragePaths.soundPath(pkgName, "Piano HQ 2");
				break;
			case 0 :
				path = StoragePaths.soundPath(pkgName, "Piano HQ");
				break;
			case 17 :
				path = StoragePaths.soundPath(pkgName, "Organ");
				break;
			case 22 :
				path = StoragePaths.soundPath(pkgName, "Harmonica");
				break;
			case 24 :
				path = StoragePaths.soundPath(pkgName, "Guitar");
				break;
			case 32 :
				path = StoragePaths.soundPath(pkgName, "Bass");
				break;
			case 40 :
				path = StoragePaths.soundPath(pkgName, "Violin");
				break;
			case 56 :
				path = StoragePaths.soundPath(pkgName, "Trumpet");
				break;
			case 64 :
				path = StoragePaths.soundPath(pkgName, "Saxophone");
				break;
			case 112 :
				path = StoragePaths.soundPath(pkgName, "Bell");
				break;
			case 114 :
				path = StoragePaths.soundPath(pkgName, "Macaras");
				break;
			case 116 :
				path = StoragePaths.soundPath(pkgName, "Hand Drum");
				break;
			case 118 :
				path = StoragePaths.soundPath(pkgName, "Drum");
				break;
			default :
				path = StoragePaths.soundPath(pkgName, "Piano HQ");
		}

		return path;
	}

	/**
	 * commit writes synchronously on the calling thread, and its boolean result is ignored, so a
	 * failed write goes unreported.
	 */
	public static void putStringPref(Context ctx, String key, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = pref.edit();

		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * Same synchronous commit as putStringPref.
	 */
	public static void putBooleanPref(Context ctx, String key, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = pref.edit();

		edit.putBoolean(key, value);
		edit.commit();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo         info    = connMgr.getActiveNetworkInfo();

		// With no active network, info is null and the result is false; a connection still being
		// set up counts as available.
		return (info != null) && info.isConnectedOrConnecting();
	}

	/**
	 * Returns defaultValue when the key is absent; a value of another type stored under the key
	 * throws ClassCastException.
	 */
	public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean           val  = pref.getBoolean(key, defaultValue);

		return val;
	}
}
