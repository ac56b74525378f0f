/*
 * Checks that GeneralActivity, added as a headless fragment to a plain FragmentActivity, writes to
 * and reads from the app's default shared preferences in both directions.
 */
package com.valvaren.pianolite;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralActivityTest {

	@Test
	public void prefsAndEditorUseTheDefaultSharedPreferences() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GeneralActivity fragment = new GeneralActivity();
		// commitNow runs the transaction at once rather than on a later looper pass, so the
		// fragment is attached when the next lines use its fields.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "prefs").commitNow();
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);

		fragment.prefsEditor.putString("written", "by fragment").commit();
		assertEquals("by fragment", defaults.getString("written", null));
		defaults.edit().putString("read", "by fragment").commit();
		assertEquals("by fragment", fragment.prefs.getString("read", null));
	}
}
