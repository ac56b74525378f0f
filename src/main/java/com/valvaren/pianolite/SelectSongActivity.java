/*
 * Lists the MIDI files bundled in the songs asset folder and prepares a chosen one for playback,
 * or opens MidiActivity for a file from storage. loadSong copies the asset into a cache directory
 * because the a_2 object here is built from a File. It then finds the file's note tracks and fills
 * PlaybackState with a one-song list whose primary track is the first note track. When
 * MidiActivity returns RESULT_OK, this screen finishes as well.
 */
package com.valvaren.pianolite;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.valvaren.adapter.SongListAdapter;
import com.valvaren.model.SongEntry;
import com.valvaren.model.TrackInfo;
import com.valvaren.player.PlaybackState;
import com.valvaren.util.AppConfig;
import com.valvaren.util.MidiNoteReader;
import com.valvaren.util.StorageUtils;
import com.hd.pianolite.R;
import com.a.a.a_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SelectSongActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<Integer> trackIndices;
	
	/**
	 * Position 1 maps to trackIndices entry 0, the same offset MidiActivity uses for its "None"
	 * spinner entry.
	 */
	private int trackAt(int i) {
		return trackIndices.get(i - 1);
	}

	private void bindOpenButton() {
		ImageView openMidi = (ImageView) findViewById(R.id.btn_open_midi);
		openMidi.setOnClickListener(this);
	}

	ArrayList<String> songNames;

	/**
	 * Returns the file names under the songs asset folder. If listing throws IOException, the
	 * result is an empty list.
	 */
	private ArrayList<String> listSongAssets() {
		ArrayList<String> assets = new ArrayList<String>();
		AssetManager am = getAssets();
		try {
			String[] strAssets = am.list("songs");
			for(String f : strAssets){
				Log.d("", "---------> song name ="+f);
			}
			for (int i = 0; i < strAssets.length; i++) {
				assets.add(strAssets[i]);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return assets;
	}

	protected void loadSong(String songName) throws IOException{

		// Asset paths are relative, so "x.mid" becomes "songs/x.mid". That same relative path is
		// used for both the cache copy and getSongFile.
		String file = "songs/"+songName;
		File midiFile = copyAssetToCache(file);
		// A null result means the copy failed, and the caller receives it as
		// FileNotFoundException.
		if (midiFile == null)
			throw new FileNotFoundException(file);
		
		a_2 midi = new a_2(midiFile);
		trackIndices = MidiNoteReader.findNoteTracks(midi);
		SongEntry song = new SongEntry(1,
				"Unknown", "|"+songName, getSongFile(file)
						.getPath(), true,  0, "c4", "1", 1L, 1L, 1);
		ArrayList<SongEntry> songs = new ArrayList<SongEntry>();
		songs.add(song);
		TrackInfo trackInfo = new TrackInfo();
		trackInfo.setExternal(true);
		trackInfo.setTrackIndex(1);
		trackInfo.setName("Midi files");
		trackInfo.setSongs(songs);
		trackInfo.setSourceType(AppConfig.midiSourceType);
		
		PlaybackState playbackState = PlaybackState.getInstance();
        playbackState.clear();
        playbackState.setSongList(trackInfo);
        playbackState.setIndex(0);
        playbackState.setActive(true);
        playbackState.setStartIndex(0);
        playbackState.setStartNote(song.getStartNote());
        playbackState.setDualTrack(AppConfig.otherHand);
        // The primary track is always the first note track. If MidiNoteReader found no note
        // tracks, trackAt(1) throws IndexOutOfBoundsException.
        playbackState.setPrimaryTrack(trackAt(1));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 12 is the MidiActivity launch in onClick. Only RESULT_OK finishes this screen,
		// so backing out of MidiActivity leaves the list open.
		case 12:
			if (resultCode == RESULT_OK) {
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_midi:
			Intent midiActivity = new Intent(this,
					MidiActivity.class);
			startActivityForResult(midiActivity, 12);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.song_list_2);
		 bindOpenButton();
		 songNames = listSongAssets();
		 SongListAdapter adapter = new SongListAdapter(this, songNames);
		 ListView listview = (ListView)findViewById(R.id.listview);
		 listview.setAdapter(adapter);
		 listview.setOnItemClickListener(new SongClickListener(this));
		
	}
	
	/**
	 * Uses the external cache directory when storage is mounted or not removable, and the internal
	 * cache otherwise. For example, "songs/x.mid" resolves to that directory plus "/songs/x.mid".
	 */
	public File getSongFile(String name){
		String cacheDirPath;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) || !StorageUtils.isExternalStorageRemovable()) {
			cacheDirPath =StorageUtils.getExternalCacheDir(this).getPath();
		} else {
			cacheDirPath =  getCacheDir().getPath();
		}
		return new File(cacheDirPath + File.separator +name);
	}
	
	/**
	 * Creates the songs directory first so the copied file has a parent. An existing copy is
	 * reused, not overwritten, and any failure removes a partial copy and returns null.
	 */
	private File copyAssetToCache(String name){
		File songsDir =  getSongFile("songs");
		songsDir.mkdirs();
		File file = getSongFile(name);
		Log.d("", "---------> file path ="+file.getPath());
		try {
			// An existing file is reused as is, so a copy left from an earlier run is never
			// refreshed.
			if (!file.exists()) {
				InputStream open = getAssets().open(name);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int size;
				// Copies in 8192-byte chunks until read returns -1 at end of stream.
				while ((size = open.read(buffer)) != -1)
					fos.write(buffer, 0, size);
				open.close();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
		return file;
	}
}
