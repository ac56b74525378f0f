/*
 * Starts the app from the launcher and checks MainActivity: saved settings reach AppConfig, the
 * keyboard and mini piano are laid out, the mini piano scrolls the keyboard, the menu button
 * toggles the drawer, and vibration follows the setting. Each test begins with startApp and then
 * uses the AppTestCase helpers on main.
 */
package com.valvaren.pianolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hd.pianolite.R;
import com.valvaren.player.NotePlayer;
import com.valvaren.util.AppConfig;
import com.valvaren.view.AppTestCase;
import com.valvaren.view.CustomScrollView;
import com.valvaren.view.PerformMiniPianoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startReadsSettingsPreparesSoundsAndShowsTheKeyboard() {
		// These are written before startApp so that the loading task reads them; each one differs
		// from its AppConfig default, so a value that was never read would fail the checks below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("NOTE_NAMING", false).putBoolean("VIBRATE", true)
				.putBoolean("OTHER_HAND", false).putInt("key_per_screen", 10).commit();

		startApp();

		assertFalse(AppConfig.noteNaming);
		assertTrue(AppConfig.vibrate);
		assertFalse(AppConfig.otherHand);
		assertEquals(10, AppConfig.keysPerScreen);
		// laid out once, at the width of 52 white keys, without going back to the loading screen
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		// With 10 keys per screen, each white key is a tenth of the screen width, and the keyboard
		// has 52 white keys; for a width of 800 that is 800 / 10 * 52 = 4160, give or take one
		// pixel of rounding.
		assertEquals(Math.round(AppConfig.screenWidth / 10f * 52), piano().getWidth(), 1);
		assertTrue(main.findViewById(R.id.mini_piano).getWidth() > 0);
		// Five drawer rows are expected.
		assertEquals(5, ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getCount());

		// the samples are loaded, so a note sounds
		NotePlayer.getInstance().playNote(0, 60, 1, 1.0f);
		assertEquals(1, playbacks().size());
	}

	@Test
	public void miniPianoMovesTheKeyboard() {
		startApp();
		PerformMiniPianoView mini = (PerformMiniPianoView) main.findViewById(R.id.mini_piano);
		CustomScrollView scroll = (CustomScrollView) main.findViewById(R.id.custom_scroll);
		// maxScroll is the keyboard width less the visible width, the furthest the view can
		// scroll; the keyboard starts somewhere in (0, maxScroll], not at the left edge.
		int maxScroll = piano().getWidth() - scroll.getWidth();
		int centre = scroll.getScrollX();
		assertTrue(centre > 0 && centre <= maxScroll);

		// A press at the mini piano's left edge scrolls the keyboard fully left, and one at its
		// right edge scrolls it fully right; each position is read after settle.
		touchMini(mini, 0);
		settle(scroll);
		assertEquals(0, scroll.getScrollX());

		touchMini(mini, mini.getWidth());
		settle(scroll);
		assertEquals(maxScroll, scroll.getScrollX());

		// recentering from anywhere goes back to the centre
		mini.recenter();
		// No settle follows recenter, so it sets the scroll position at once.
		assertEquals(centre, scroll.getScrollX());
	}

	/**
	 * Sends only a down event at x, with y 5; the assertions show that the press alone moves the
	 * keyboard, with no move or up event.
	 */
	private static void touchMini(View mini, float x) {
		long now = SystemClock.uptimeMillis();
		mini.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
	}

	@Test
	public void menuButtonOpensAndClosesTheDrawerAndRowsDispatch() {
		startApp();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		ListView rows = (ListView) main.findViewById(R.id.list_slidermenu);
		assertFalse(drawer.isDrawerOpen(rows));

		// The button toggles: a second click closes the drawer that the first one opened.
		main.findViewById(R.id.btn_menu).performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(rows));
		main.findViewById(R.id.btn_menu).performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(rows));

		// a row passes its label to onSongSelected, which closes the drawer and acts on it
		main.findViewById(R.id.btn_menu).performClick();
		settle(drawer);
		rows.getChildAt(0).performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(rows));
		// Row 0 opens the songs screen for a result, under request code 111.
		ShadowActivity.IntentForResult songs = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SelectSongActivity.class.getName(), songs.intent.getComponent().getClassName());
		assertEquals(111, songs.requestCode);
	}

	@Test
	public void aKeyVibratesOnlyWhenSet() {
		startApp();
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// vibrate is still false here, so the tap gives no vibration.
		tap(52);
		assertFalse(shadowOf(vibrator).isVibrating());

		AppConfig.vibrate = true;
		tap(54);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Each vibration lasts half of vibrationDuration: 30 ms with the default of 60.
		assertEquals(AppConfig.vibrationDuration / 2, shadowOf(vibrator).getMilliseconds());
	}
}
