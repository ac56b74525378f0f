/*
 * A settings screen that shows the current AppConfig values in two checkboxes and a
 * keys-per-screen spinner. On back it writes the checkbox values to AppConfig and the default
 * preferences. Leaving goes through returnToMain, which recomputes key sizes from AppConfig and
 * rebuilds MainActivity in a cleared task; MainActivity.openOptions had finished it on the way in.
 * onStart marks PlaybackState active, so the rebuilt MainActivity's onResume can restore the
 * player when a song list is set.
 */
package com.valvaren.pianolite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valvaren.player.BitmapPool;
import com.valvaren.player.NotePlayer;
import com.valvaren.player.PlaybackState;
import com.valvaren.util.AppConfig;
import com.hd.pianolite.R;

public class OptionActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	protected final static String TAG = OptionActivity.class.getSimpleName();

	protected CheckBox noteNamingBox;
	protected CheckBox vibrateBox;
	protected AudioManager audioManager;
	protected Animation pendingAnimation;

	private Spinner keyboardSpinner;
	protected int keyboardNumber;

	Context context;

	private boolean hasWindowFocus;

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, but its views still exist, so saveSettings
		// can read the checkboxes before returnToMain starts MainActivity.
		super.onBackPressed();
		saveSettings();
		returnToMain();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onClick(View v) {
		Log.d("", "----------> on click");
		switch (v.getId()) {
		}
	}

	protected int getDefaultKeyboard() {
		return 0;
	}

	protected void initViews() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		noteNamingBox = (CheckBox) findViewById(R.id.cb_po_note_naming);
		vibrateBox = (CheckBox) findViewById(R.id.cb_setting_vibration);
		vibrateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}

		});

		keyboardSpinner = (Spinner) findViewById(R.id.spinner_keyboard_number);
		ArrayAdapter<CharSequence> adapterKeyboard = ArrayAdapter
				.createFromResource(this, R.array.keyboard_number_array,
						android.R.layout.simple_spinner_item);
		adapterKeyboard
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		keyboardSpinner.setAdapter(adapterKeyboard);
		// Spinner changes go to PerScreenSelectListener, which is given this activity.
		keyboardSpinner.setOnItemSelectedListener(new PerScreenSelectListener(
				this));
	}

	protected void loadSettings() {
		if (AppConfig.vibrate) {
			vibrateBox.setChecked(true);
		} else {
			vibrateBox.setChecked(false);
		}
		if (AppConfig.noteNaming) {
			noteNamingBox.setChecked(true);
		} else {
			noteNamingBox.setChecked(false);
		}

		// Spinner position is keysPerScreen - 8, so the first entry means 8 keys; for example, 10
		// selects position 2.
		int selectPos = AppConfig.keysPerScreen - 8;
		keyboardSpinner.setSelection(selectPos);

	}

	/**
	 * Each put is committed on the same editor, and each commit writes all pending changes.
	 */
	protected void saveSettings() {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		AppConfig.noteNaming = noteNamingBox.isChecked();
		edit.putBoolean("NOTE_NAMING", AppConfig.noteNaming).commit();

		// OTHER_HAND is written from AppConfig.otherHand as it stands. It is also pushed to
		// PlaybackState so the player sees the current hand setting.
		edit.putBoolean("OTHER_HAND", AppConfig.otherHand).commit();
		PlaybackState.getInstance().setDualTrack(AppConfig.otherHand);
		AppConfig.vibrate = vibrateBox.isChecked();
		edit.putBoolean("VIBRATE", AppConfig.vibrate).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 BitmapPool.getInstance().clear();
		setContentView(R.layout.setting2);
		initViews();
		hasWindowFocus = false;
		this.context = this;
		this.keyboardNumber = getDefaultKeyboard();
		loadSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// exitOnDestroy is inherited. When it is set, the whole process is killed once this
		// activity is destroyed.
		if (exitOnDestroy)
			Process.killProcess(Process.myPid());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Setting the state active here lets MainActivity's onResume, after returnToMain, restore
		// the player instead of skipping restoration.
		PlaybackState.getInstance().setActive(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pendingAnimation != null)
			pendingAnimation.cancel();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			this.hasWindowFocus = true;
		}
	}

	public void computeLayoutSizes() {
		// Worked example: a screen width of 1280 with 10 keys per screen gives white keys 128
		// wide, black keys 64 wide, and a keyboard width of 128 × 52 = 6656. The cast makes the
		// division floating point.
		AppConfig.whiteKeyWidth = (float) AppConfig.screenWidth / AppConfig.keysPerScreen;
		AppConfig.whiteKeyHeight = AppConfig.screenHeight * AppConfig.keyHeightRatio;
		AppConfig.blackKeyWidth = AppConfig.whiteKeyWidth * 0.5f;
		AppConfig.blackKeyHeight = AppConfig.whiteKeyHeight * 0.56f;
		AppConfig.keyboardWidth = AppConfig.whiteKeyWidth * 52;
	}

	protected void returnToMain() {
		// Key sizes are recomputed before MainActivity is started so the new piano screen picks up
		// the current keysPerScreen. All sounding notes are stopped first.
		computeLayoutSizes();
		NotePlayer.getInstance().stopAll();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}

}
