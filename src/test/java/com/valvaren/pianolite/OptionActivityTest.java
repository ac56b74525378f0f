/*
 * Checks the settings screen end to end: it opens from the drawer with the current values, saves
 * changes to the default preferences and to AppConfig on back, returns to a new MainActivity that
 * draws and vibrates by them, and a later start reads them back. captionColour samples one pixel
 * of the drawn keyboard to tell whether key captions are drawn.
 */
package com.valvaren.pianolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.hd.pianolite.R;
import com.valvaren.util.AppConfig;
import com.valvaren.view.AppTestCase;
import com.valvaren.view.PerformPianoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing produce real pixels, which captionColour reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionActivityTest extends AppTestCase {

	/** The colour in the middle of c5's caption box. */
	private int captionColour() {
		PerformPianoView view = piano();
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		// keyWidth is one of the 52 white keys; x lands at white key 30, c5, plus a twelfth and a
		// quarter of a key. For a width of 5200, keyWidth is 100 and x is 3000 + 8.3 + 25, about
		// 3033.
		float keyWidth = view.getWidth() / 52f;
		float x = keyWidth * 30 + keyWidth / 12 + keyWidth / 4;
		return picture.getPixel((int) x, (int) (view.getHeight() * 0.9f - keyWidth / 12));
	}

	@Test
	public void settingsAreShownChangedSavedAndUsedByTheKeyboard() {
		startApp();
		// Captions are on by default, so the sampled pixel is not plain white.
		assertNotEquals(Color.WHITE, captionColour());
		main.onSongSelected(DrawerLabels.settingsLabel);
		Intent open = shadowOf(main).getNextStartedActivity();
		// Opening the settings finishes MainActivity; OptionActivity later starts a fresh one.
		assertTrue(main.isFinishing());
		OptionActivity options = Robolectric.buildActivity(OptionActivity.class, open).setup().get();
		CheckBox names = (CheckBox) options.findViewById(R.id.cb_po_note_naming);
		CheckBox vibration = (CheckBox) options.findViewById(R.id.cb_setting_vibration);
		Spinner keys = (Spinner) options.findViewById(R.id.spinner_keyboard_number);
		assertTrue(names.isChecked());
		assertFalse(vibration.isChecked());
		assertEquals("12 keys", keys.getSelectedItem());

		names.performClick();
		vibration.performClick();
		// Position 2 is 10 keys, as the saved value shows; idle runs the posted selection callback
		// before back is pressed.
		keys.setSelection(2);
		idle();
		// Back is sent as a full down and up pair, the way a key press arrives.
		options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(options.isFinishing());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(options);
		assertFalse(prefs.getBoolean("NOTE_NAMING", true));
		assertTrue(prefs.getBoolean("VIBRATE", false));
		assertEquals(10, prefs.getInt("key_per_screen", 0));
		assertEquals(10, AppConfig.keysPerScreen);
		// Saving 10 keys per screen also recomputes the key sizes: each white key becomes a tenth
		// of the screen width.
		assertEquals(AppConfig.screenWidth / 10f, AppConfig.whiteKeyWidth, 0.001f);

		// MainActivity again, with wider keys, no captions and vibration
		Intent back = shadowOf(options).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		idle();
		assertEquals(AppConfig.screenWidth / 10f * 52, piano().getWidth(), 1);
		// With captions off, the sampled pixel is plain white key.
		assertEquals(Color.WHITE, captionColour());
		tap(52);
		assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// the next start reads them back
		AppConfig.noteNaming = true;
		AppConfig.vibrate = false;
		AppConfig.keysPerScreen = 12;
		startApp();
		assertFalse(AppConfig.noteNaming);
		assertTrue(AppConfig.vibrate);
		assertEquals(10, AppConfig.keysPerScreen);
	}
}
