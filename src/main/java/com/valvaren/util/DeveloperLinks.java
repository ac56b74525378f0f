/*
 * Static helper that sends a view intent for a market search on the given publisher name.
 */
package com.valvaren.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DeveloperLinks {

	/**
	 * Opens the developer's page through the market: scheme, like MainActivity.openMarketPage.
	 */
	public static void openDeveloperPage(Context context, String developer) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + developer));
		// On a device with no app for the market: scheme the start throws, and the throw is
		// dropped, so nothing opens.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
