/*
 * Hosts the playing screen: a full piano and a mini piano that share a scroll view, a side drawer
 * of actions, and a banner ad. onCreate sets up a fullscreen window and the layout and fetches the
 * SongPlayer singleton. It then builds the drawer, the pianos and the ad in that order, and
 * initPianos depends on midiPlayer already being set because it calls midiPlayer.init. Drawer taps
 * arrive in onSongSelected as label strings and are routed to song selection, settings, the market
 * page, feedback email or sharing. Song handoff with the other screens goes through the
 * PlaybackState singleton: onPause marks it inactive, and onResume restores the player only after
 * another screen has marked it active again with a song list.
 */
package com.valvaren.pianolite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.valvaren.player.PlaybackState;
import com.valvaren.player.SongPlayer;
import com.valvaren.ui.DrawerAdapter;
import com.valvaren.ui.DrawerItem;
import com.valvaren.ui.OnSongSelectedListener;
import com.valvaren.util.AppConfig;
import com.valvaren.util.DeveloperLinks;
import com.valvaren.view.CustomScrollView;
import com.valvaren.view.PerformMiniPianoView;
import com.valvaren.view.PerformPianoView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.hd.pianolite.R;

import java.util.ArrayList;

public class MainActivity extends ShareActivity implements View.OnClickListener, OnSongSelectedListener  {

	private static final String TAG = MainActivity.class.getSimpleName();
	AdView adView;
	private ArrayList<Integer> trackIndices;
	
	/**
	 * Set only by the drawer toggle's open and close callbacks. toggleDrawer and onSongSelected
	 * decide whether to close the drawer from this flag alone.
	 */
	protected boolean drawerOpen;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private DrawerAdapter drawerAdapter;
	private ArrayList<DrawerItem> drawerItems;
	private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
	private CharSequence drawerTitle;
	private CharSequence title;
	
	private PerformPianoView fullPiano;
	private AudioManager audioManager;

	SongPlayer midiPlayer;
	private CustomScrollView scrollView;
	PerformMiniPianoView miniPiano;
	private boolean reloadPending;
	/**
	 * initPianos sets this to -1 before any song has been restored. onResume later copies in the
	 * PlaybackState index or savedTrack.
	 */
	private int currentTrack;
	private SharedPreferences.Editor prefsEditor;
	private boolean restartPending;
	private int savedTrack;
	
	/**
	 * Uses the market: scheme. When no installed app handles that URI, nothing opens.
	 */
	public static void openMarketPage(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(("market://details?id=" + packageName)));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	

	/**
	 * Finds the banner view by id and issues a request built from the d_2 chain. In the shown
	 * code, the banner is made visible only by the listener's a() override, which then calls the
	 * superclass.
	 */
	private void initAds() {
		adView = (AdView) findViewById(R.id.ad_view);
		b_2 adRequest = new d_2()
		        .b(b_2.a)
		        .b("6BA85B443D8A53E6326E6BFDBB71744D")
		        .a();
		
		adView.a(adRequest);
		
		adView.setAdListener(new a_2() {
			@Override
			public void a() {
				adView.setVisibility(View.VISIBLE);
				super.a();
			}
			@Override
			public void b() {
				super.b();
			}
			
		});
	}
	

	/**
	 * Both piano views are given the shared scroll view, and the full piano gets its mini piano
	 * before init runs. recenter is posted to the UI thread queue, so it runs after onCreate
	 * returns rather than while the layout is still being inflated.
	 */
	private void initPianos() {
		trackIndices = new ArrayList<Integer>();
		// The list starts with AppConfig.defaultTrack as its only entry.
		trackIndices.add(AppConfig.defaultTrack);
		
		scrollView = (CustomScrollView) findViewById(R.id.custom_scroll);
		miniPiano = (PerformMiniPianoView) findViewById(R.id.mini_piano);
		fullPiano = (PerformPianoView) findViewById(R.id.full_piano);

		miniPiano.setScrollView(scrollView);
		fullPiano.setScrollView(scrollView);
		fullPiano.setMiniPiano(miniPiano);
		fullPiano.init();
		miniPiano.post(new Runnable() {
			@Override
			public void run() {
				miniPiano.recenter();
			}
		});

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentTrack = -1;
		if (!AppConfig.fullVersion && AppConfig.moreAppsEnabled) {
		}
		prefsEditor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
		restartPending = false;
		reloadPending = false;
		// midiPlayer has to be set before this call, which is why onCreate fetches the SongPlayer
		// instance before calling initPianos.
		midiPlayer.init(this);
	
	}

	/**
	 * Five items are added, and their order sets the list positions. Position 0 (songs) is checked
	 * and selected, and the drawer starts closed. moreGamesLabel is not one of the items added
	 * here.
	 */
	private void initDrawer() {
		title = drawerTitle = getTitle();
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		drawerList = (ListView)findViewById(R.id.list_slidermenu);
		drawerItems = new ArrayList<DrawerItem>();
		drawerItems.add(new DrawerItem(DrawerLabels.songsLabel, R.drawable.slide_menu_playlist));
		drawerItems.add(new DrawerItem(DrawerLabels.settingsLabel, R.drawable.sliding_menu_setting_icon));
		drawerItems.add(new DrawerItem(DrawerLabels.rateLabel, R.drawable.sliding_menu_support_icon));
		drawerItems.add(new DrawerItem(DrawerLabels.feedbackLabel, R.drawable.slide_menu_email));
		drawerItems.add(new DrawerItem(DrawerLabels.shareLabel, R.drawable.slide_menu_facebook));
		// item adapter
		drawerAdapter = new DrawerAdapter(getApplicationContext(), drawerItems);
		// The adapter gets this activity, which implements onSongSelected, as its listener.
		drawerAdapter.setListener(this);
		drawerList.setAdapter(drawerAdapter);
		
		
		drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer,
				R.string.app_name,
				R.string.app_name){
			// These overrides only record the drawer state in drawerOpen and do not call the
			// superclass.
			@Override
			public void onDrawerOpened(View drawerView) {
				drawerOpen = true;
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				drawerOpen = false;
			}
		};
		
		
		drawerLayout.setDrawerListener(drawerToggle);
		
		drawerList.setItemChecked(0, true);
		drawerList.setSelection(0);
		drawerLayout.closeDrawer(drawerList);
		
	}
	
	private void sendFeedbackEmail() {
		// ACTION_SENDTO with a mailto URI limits the handlers to mail apps. The subject is the app
		// name, and a chooser is always shown.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "feedback@studio.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		this.startActivity(Intent.createChooser(intent, "Send email..."));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; the platform throws if the content
		// is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_main);
		midiPlayer = SongPlayer.getInstance();
		initDrawer();
		initPianos();
		initAds();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onSongSelected(String label) {
		// The drawer is closed first so it is out of the way of whatever the chosen action opens.
		if(drawerOpen)
			drawerLayout.closeDrawer(drawerList);
		// The label is matched by string equality against the DrawerLabels fields. A label that
		// matches none of them does nothing. The songs screen is started with request code 111.
		if(label.equals(DrawerLabels.songsLabel)){
			Intent songActivity = new Intent(this,
					SelectSongActivity.class);
			startActivityForResult(songActivity, 111);
		}else if(label.equals(DrawerLabels.settingsLabel)){
			openOptions();
		}else if(label.equals(DrawerLabels.rateLabel)){
			MainActivity.openMarketPage(this, this.getPackageName());
		}else if(label.equals(DrawerLabels.feedbackLabel)){
			sendFeedbackEmail();
		}else if(label.equals(DrawerLabels.shareLabel)){
			share(getString(R.string.app_name), "", "",
					 "", "");
		}else if(label.equals(DrawerLabels.moreGamesLabel)){
			DeveloperLinks.openDeveloperPage(this,"sampledeveloper");
		}
		
	}
	public void toggleDrawer(){
		if(drawerOpen)
			drawerLayout.closeDrawer(drawerList);
		else
			drawerLayout.openDrawer(drawerList);
	}
	
	public void openOptions(){
		// FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK empties the task, and finish() ends this screen.
		// OptionActivity.returnToMain rebuilds MainActivity the same way, so each visit to
		// settings recreates the piano screen and reruns onCreate.
		Intent intent = new Intent(this,OptionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
	}
	
	public void onMenuButtonClick(View v){
		try {
			// Only btn_menu does anything. Exceptions are printed and not rethrown.
			switch (v.getId()) {
			case R.id.btn_menu:
				toggleDrawer();
				break;

			default:
				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marking playback inactive here means onResume will restore the player only if another
		// screen sets the state active again, such as MidiActivity, SelectSongActivity.loadSong or
		// OptionActivity.onStart.
		PlaybackState.getInstance().setActive(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore path: the state must be active, a song list must be set, and no restart may be
		// pending. Keys are cleared, currentTrack takes the saved index, and restoreState and the
		// mini piano position are posted to run after the views are laid out.
		fullPiano.resetChannel();
		if (PlaybackState.getInstance().isActive() && PlaybackState.getInstance().getSongList() != null && !restartPending) {
			fullPiano.clearKeys();
			currentTrack = PlaybackState.getInstance().getIndex();
			fullPiano.post(new Runnable() {
				@Override
				public void run() {
					midiPlayer.restoreState(MainActivity.this);
				}
			});
			miniPiano.post(new Runnable() {
				@Override
				public void run() {
					miniPiano.setPosition(midiPlayer.scrollOffset);
				}
			});
		}
		// The flag is cleared before loading savedTrack, so this branch runs once for each
		// request. The restore branch above is excluded by the same flag.
		if (restartPending) {
			restartPending = false;
			fullPiano.clearKeys();
			midiPlayer.loadSong(this, savedTrack);
			currentTrack = savedTrack;
		}
	}
}
