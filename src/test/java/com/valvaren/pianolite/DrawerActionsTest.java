/*
 * Drives MainActivity's drawer and ad banner under Robolectric and checks the intent, log line or
 * visibility each action leads to. Every test calls startApp first; clickRow then opens the drawer
 * with the menu button, settles it, clicks the row at a list position and returns the next started
 * activity.
 */
package com.valvaren.pianolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.b_2;
import com.hd.pianolite.R;
import com.valvaren.view.AppTestCase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class DrawerActionsTest extends AppTestCase {

	/**
	 * Positions as the tests use them: 2 rates the app, 3 sends feedback, 4 shares, and 0 opens
	 * the songs screen in MainActivityTest.
	 */
	private Intent clickRow(int row) {
		main.findViewById(R.id.btn_menu).performClick();
		settle(main.findViewById(R.id.drawer_layout));
		((ListView) main.findViewById(R.id.list_slidermenu)).getChildAt(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void rateOpensTheAppsMarketPage() {
		startApp();
		Intent rate = clickRow(2);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.hd.pianolite", rate.getDataString());
	}

	@Test
	public void feedbackAsksForAMailAppWithTheAppNameAsSubject() {
		startApp();
		Intent chooser = clickRow(3);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent, so the scheme, address and subject are read from the
		// inner one.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("feedback@studio.example", mail.getData().getSchemeSpecificPart());
		assertEquals(main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void shareOpensASessionAndPublishesTheAppName() {
		startApp();
		// Share starts no activity, so the check reads what FacebookDialog logged: one publish
		// that carries the app name, with every other field empty.
		clickRow(4);
		assertEquals(Arrays.asList("publish caption= description= link= name=Piano Trainer picture="),
				ShadowLog.getLogsForTag("FacebookDialog").stream().map(log -> log.msg).toList());
	}

	@Test
	public void moreGamesOpensTheDevelopersMarketPage() {
		startApp();
		// More games is reached by handing its label to onSongSelected, the method the drawer rows
		// dispatch to.
		main.onSongSelected(DrawerLabels.moreGamesLabel);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("market://search?q=pub:sampledeveloper", page.getDataString());
	}

	@Test
	public void theAdBannerShowsOnceItsRequestLoads() {
		startApp();
		// This second activity is only created, so its banner is still hidden and its request can
		// be checked before anything loads.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
		AdView ad = (AdView) second.get().findViewById(R.id.ad_view);
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(Arrays.asList(b_2.a, "6B0E449475037CC2773817342E1B15E3"), ad.getRequest().getTestDevices());

		// Once the activity is started, resumed and shown, idling the looper lets the request
		// load, and the banner appears.
		second.start().resume().visible();
		idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
	}
}
