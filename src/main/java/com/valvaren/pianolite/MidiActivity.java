/*
 * Lets the user pick a MIDI file and choose which of its note tracks each hand plays, then passes
 * the choice to the player through the PlaybackState singleton. onActivityResult checks the file
 * browser's result and stores midiFilePath. onResume, which runs after onActivityResult, parses
 * the file with loadMidiFile and fills both spinners. The process button checks the selections,
 * fills PlaybackState and finishes with RESULT_OK. The last file that parsed is stored in the
 * MIDI_FILE_PATH preference and read back in onCreate, so reopening this screen reloads it.
 */
package com.valvaren.pianolite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.valvaren.model.SongEntry;
import com.valvaren.model.TrackInfo;
import com.valvaren.player.PlaybackState;
import com.valvaren.util.AppConfig;
import com.valvaren.util.MidiNoteReader;
import com.hd.pianolite.R;
import com.a.a.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MidiActivity extends Activity implements View.OnClickListener {
	
	Spinner leftHandSpinner, rightHandSpinner;
	Button fileBrowserButton, processButton, cancelButton;
	EditText fileNameView;
	RelativeLayout multiTrackLayout;
	/**
	 * A null value means there is nothing to load, and onResume then hides the track controls.
	 */
	String midiFilePath;
	/**
	 * Holds the indexes of the tracks that contain notes, as found by MidiNoteReader. It is null
	 * after a failed parse and before any file has loaded.
	 */
	private ArrayList<Integer> trackIndices;
	SharedPreferences prefs;
	
	/**
	 * Converts a spinner position to a track index. Position 0 is "None", so position i maps to
	 * entry i - 1; for example, with tracks [2, 5], position 2 gives 5.
	 */
	private int trackAt(int i) {
		return trackIndices.get(i - 1);
	}
	
	/**
	 * The chooser is started with request code 123, which onActivityResult matches. If no app can
	 * handle it, or the intent cannot be built, nothing happens and no message is shown.
	 */
	private void openFileBrowser() {
		  try {
			    Intent target = com.ipaulpro.afilechooser.a.a.a();
			    Intent intent = Intent.createChooser(target,
			        "File browser");
			    try {
			      startActivityForResult(intent,
			          123);
			    } catch (ActivityNotFoundException e) {
			    }
		  }catch (Exception e) {
		}
	}
	
    private void loadMidiFile(String midiFile) {
    	// The track controls are shown before parsing and stay visible even if parsing fails. In
    	// that case trackIndices is null, so the process button only shows a toast.
    	multiTrackLayout.setVisibility(View.VISIBLE);
		processButton.setVisibility(View.VISIBLE);
		
		File midiFileHandle = new File(midiFile);
		try {
			a_2 file = new a_2(midiFileHandle);
	    	
	    	List<String> tracks = new ArrayList<String>();
	    	// "None" takes position 0, so "Track n" sits at position n; trackAt depends on this
	    	// offset.
	    	tracks.add("None");
	    	
			trackIndices = MidiNoteReader.findNoteTracks(file);
			for (int i = 0; i < trackIndices.size(); i++) {
				tracks.add("Track " + (i+1));
			}
			
	    	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
	                this, android.R.layout.simple_spinner_item, tracks);
	        dataAdapter
	                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        // Both spinners share one adapter, so they offer the same choices.
	        leftHandSpinner.setAdapter(dataAdapter);
	        rightHandSpinner.setAdapter(dataAdapter);
	        // The path is saved only after the file parses and its tracks are found. It is taken
	        // from the field, which onResume passed in as the argument.
	        prefs.edit().putString("MIDI_FILE_PATH", midiFilePath).commit();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MidiActivity.this, R.string.invalide_file, Toast.LENGTH_LONG).show();
			// On failure the field and the tracks are cleared; the saved preference keeps its
			// earlier value.
			midiFilePath=null;
			trackIndices=null;
		}
    	
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		switch (requestCode) {
	      case 123:
	        // Only request 123 is handled. A cancelled pick or missing data leaves midiFilePath
	        // unchanged, so onResume reloads the previous file.
	        if (resultCode == RESULT_OK && data != null) {
	          uri = data.getData();
	          try {
	        	String filePath = uri.getPath();
	        	String fileExt = "";
	            try {
					// The extension is the text after the last dot; for example, "/music/song.MID"
					// gives "MID", which passes the case-insensitive check. A path without a dot
					// yields the whole path and is rejected.
					fileExt = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length());
					Log.d(TAG, "file extension = "+fileExt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				 if(fileExt.equalsIgnoreCase("mid")|| fileExt.equalsIgnoreCase("midi")){
					 midiFilePath = filePath;
				 }else{
					 Toast.makeText(MidiActivity.this, R.string.not_supported_file_type, Toast.LENGTH_LONG).show();
					 midiFilePath=null;
		            // This break leaves the switch, and super.onActivityResult is still called
		            // after it.
		            break;
				 }
	           
	          } catch (Exception e) {
	            // A null URI or path ends up here through a NullPointerException and is only
	            // logged.
	            Log.e("FileSelectorTestActivity", "File select error", e);
	          }
	        }
	        break;
	    }
		 super.onActivityResult(requestCode, resultCode, data);
	}
	
	private final static String TAG = "MidiActivity";
	@Override
	public void onClick(View v) {
		// The process button checks two things before building anything: that the file has at
		// least one note track and that the right hand has a track other than "None". The left
		// hand is optional.
		switch (v.getId()) {
		case R.id.file_browser_btn:
			openFileBrowser();
			break;
		case R.id.process_btn:
			if(trackIndices==null ||( trackIndices!=null && trackIndices.size()==0)){
				 Toast.makeText(MidiActivity.this, R.string.invalide_file, Toast.LENGTH_LONG).show();;
				 break;
			}
		    if(rightHandSpinner.getSelectedItemPosition() == 0){
		    	Toast.makeText(MidiActivity.this, R.string.select_track_to_play, Toast.LENGTH_LONG).show();
		    	break;
		    }
			String fileName = midiFilePath;
			try {
				// Keeps the text after the last slash, so "/sdcard/a.mid" becomes "a.mid". A path
				// without a slash gives lastIndexOf -1, and the +1 makes the result the whole
				// path.
				fileName = midiFilePath.substring(midiFilePath.lastIndexOf("/")+1, midiFilePath.length());
			} catch (Exception e) {
			}
			Log.d(TAG, "name :"+fileName);
			SongEntry songEntry = new SongEntry(1, "Unknown", "|"+fileName, midiFilePath, true, 0, "c4", "1", 1L, 1L, 1);
			ArrayList<SongEntry> songList = new ArrayList<SongEntry>();
			songList.add(songEntry);
			TrackInfo trackInfo = new TrackInfo();
			trackInfo.setExternal(true);
			trackInfo.setTrackIndex(1);
			trackInfo.setName("Midi files");
			trackInfo.setSongs(songList);
			trackInfo.setSourceType(AppConfig.midiSourceType);
			
			PlaybackState playbackState = PlaybackState.getInstance();
            // The state is cleared first so that nothing from an earlier song, such as a secondary
            // track, carries over. It then holds a one-song list at index 0.
            playbackState.clear();
            playbackState.setSongList(trackInfo);
            playbackState.setIndex(0);
            playbackState.setActive(true);
            playbackState.setStartIndex(0);
            playbackState.setStartNote(songEntry.getStartNote());
            playbackState.setDualTrack(AppConfig.otherHand);
            // The right-hand track index goes to setPrimaryTrack. The left hand goes to
            // setSecondaryTrack only when a track other than "None" is chosen.
            playbackState.setPrimaryTrack(trackAt(rightHandSpinner.getSelectedItemPosition()));
			if(leftHandSpinner.getSelectedItemPosition()>0)
				playbackState.setSecondaryTrack(trackAt(leftHandSpinner.getSelectedItemPosition()));
			
			// Stores the time this screen last handed over a MIDI file, in milliseconds since the
			// epoch.
			prefs.edit().putLong("LAST_TIME_OPEN_MIDI", System.currentTimeMillis()).commit();
		    // RESULT_OK is what makes SelectSongActivity finish as well, which sends the user back
		    // to the piano screen.
		    this.setResult(Activity.RESULT_OK);
            this.finish();
			break;
		case R.id.cancel_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 			  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		 			  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_DITHER,
				 WindowManager.LayoutParams.FLAG_DITHER);    
		 
		 getWindow().setFormat(PixelFormat.RGBA_8888);
		 setContentView(R.layout.midi_song_layout);
		 multiTrackLayout = (RelativeLayout)findViewById(R.id.multi_track_layout);
		 
		 fileBrowserButton = (Button)findViewById(R.id.file_browser_btn);
		 fileBrowserButton.setOnClickListener(this);
		 
		 fileNameView = (EditText)findViewById(R.id.file_name_tv);
		 
		 leftHandSpinner = (Spinner)findViewById(R.id.left_hand_spinner);
		 rightHandSpinner = (Spinner)findViewById(R.id.right_hand_spinner);
		
		 processButton = (Button)findViewById(R.id.process_btn);
		 processButton.setOnClickListener(this);
		 
		 cancelButton = (Button)findViewById(R.id.cancel_btn);
		 cancelButton.setOnClickListener(this);
		
		 // The controls start hidden. onResume then either loads the saved file and shows them, or
		 // sets them to GONE.
		 multiTrackLayout.setVisibility(View.INVISIBLE);
		 
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);
		 // The saved path, if any, is loaded by onResume, which always follows onCreate.
		 midiFilePath = prefs.getString("MIDI_FILE_PATH", null);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	this.setResult(Activity.RESULT_CANCELED);
            this.finish();
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The file is parsed again on every resume, including after returning from the file
		// browser, so a newly chosen path takes effect here.
		if(midiFilePath!=null){
			fileNameView.setText(midiFilePath);
			loadMidiFile(midiFilePath);
		}else{
			multiTrackLayout.setVisibility(View.GONE);
			processButton.setVisibility(View.GONE);
		}
		
	}
	
	
}
