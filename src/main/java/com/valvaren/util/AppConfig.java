package com.valvaren.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings and screen figures shared across the app. The loading screen fills the screen figures
 * and the saved preferences before MainActivity lays out the keyboard.
 */
public class AppConfig {
	/**
	 * The 88 keys from pitch 21 up, lower case as song data is looked up. Black keys carry an "m"
	 * after the white key below them; the digit is the octave, which starts at c.
	 */
	public static ArrayList<String> keyNames = new ArrayList<String>(Arrays.asList(
			"a0", "am0", "b0",
			"c1", "cm1", "d1", "dm1", "e1", "f1", "fm1", "g1", "gm1", "a1", "am1", "b1",
			"c2", "cm2", "d2", "dm2", "e2", "f2", "fm2", "g2", "gm2", "a2", "am2", "b2",
			"c3", "cm3", "d3", "dm3", "e3", "f3", "fm3", "g3", "gm3", "a3", "am3", "b3",
			"c4", "cm4", "d4", "dm4", "e4", "f4", "fm4", "g4", "gm4", "a4", "am4", "b4",
			"c5", "cm5", "d5", "dm5", "e5", "f5", "fm5", "g5", "gm5", "a5", "am5", "b5",
			"c6", "cm6", "d6", "dm6", "e6", "f6", "fm6", "g6", "gm6", "a6", "am6", "b6",
			"c7", "cm7", "d7", "dm7", "e7", "f7", "fm7", "g7", "gm7", "a7", "am7", "b7",
			"c8"));

	// Saved settings (PreferenceLoadTask, OptionActivity).
	public static boolean noteNaming = true;
	public static boolean vibrate = false;
	public static boolean otherHand = true;
	public static int keysPerScreen = 12;

	// Screen figures, set by LoadingScreenActivity.
	public static int screenWidth;
	public static int screenHeight;
	public static float density = 1.0f;
	public static int maxKeyboardHeight;

	// Key sizes computed by OptionActivity.computeLayoutSizes.
	public static float whiteKeyWidth;
	public static float whiteKeyHeight;
	public static float blackKeyWidth;
	public static float blackKeyHeight;
	public static float keyboardWidth;
	public static float keyHeightRatio = 0.8f;

	public static String assetPath = "keys/";
	public static int instrument = 0;
	public static int defaultTrack = 0;
	/** Source type that SongPlayer.restoreState hands to MidiLoadTask. */
	public static final int midiSourceType = 5;
	public static boolean dualTrack = false;
	public static int speed = 60;
	public static boolean easyMode = false;
	public static int labelStyle = 0;
	public static float scrollMargin = 100.0f;
	public static int fadeMode = 1;
	public static long fadeStepDelay = 30;
	public static int vibrationDuration = 60;
	public static boolean fullVersion = false;
	public static boolean moreAppsEnabled = false;
}
