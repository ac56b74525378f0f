/*
 * Plays pitched note samples through one shared SoundPool and records their streams so they can be
 * faded or stopped later. init must run first: it creates the pool and every map and fills
 * noteBase, which sends each note number from 21 to 108 to the sampled note it is played from.
 * loadFromAssets or loadFromDirectory then load sample files keyed by file name without extension.
 * playNote looks a sample up by instrument and base note, speeds it up by the semitone gap and
 * records the stream under the caller's noteId. fadeOut, fadeOutAll and stopAll act on those
 * recorded streams and drop them, and release frees the pool.
 */
package com.valvaren.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.valvaren.util.AppConfig;
import com.valvaren.util.FadeOutRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NotePlayer {
    private SoundPool soundPool;
    /**
     * Sample file name without extension → SoundPool sound id; a later load of a file with the
     * same name replaces the entry.
     */
    private HashMap<String, Integer> soundIds;
    private Context context;
    private AudioManager audioManager;
    /**
     * Caller's noteId → stream id started for it; a second playNote with the same noteId replaces
     * the stored stream id.
     */
    private HashMap<Integer, Integer> activeStreams;
    private HashMap<Integer, Integer> noteBase;
    /**
     * Instrument → sound ids from its latest load; each load removes the old entry first and
     * stores the new list only if every file loaded without an exception.
     */
    private HashMap<Integer, ArrayList<Integer>> noteGroups;
    private static NotePlayer instance;

    public synchronized static NotePlayer getInstance() {
        if (instance == null)
            instance = new NotePlayer();
        return instance;
    }

    public synchronized void fadeOutAll(float volume) {
        // With fadeMode 0 nothing happens and activeStreams is left as it is, so the streams stay
        // recorded for stopAll.
        if (AppConfig.fadeMode == 0)
            return;
        // Works on a copy of the ids; a FadeOutRunnable that throws is printed and the loop goes
        // on to the next stream.
        ArrayList<Integer> streamIds = new ArrayList<Integer>(activeStreams.values());
        int j = 0;
        while (j < streamIds.size()) {
            int streamId = streamIds.get(j).intValue();
            try {
                new FadeOutRunnable(streamId, soundPool, volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
            j++;
        }
        activeStreams.clear();
    }

    public synchronized void fadeOut(int noteId, float volume) {
        if (AppConfig.fadeMode == 0)
            return;
        try {
            // A noteId with no recorded stream makes get return null and the unboxing throw; the
            // empty catch swallows it, and the entry is removed only once the runnable was made.
            new FadeOutRunnable(activeStreams.get(noteId).intValue(), soundPool, volume);
            activeStreams.remove(noteId);
        } catch (Exception e) {
        }
    }

    public synchronized void playNote(int instrument, int noteNumber, int noteId, float volume) {
        try {
            // A note outside 21..108 has no noteBase entry, so the null unboxing throws, is
            // printed, and nothing plays.
            int baseNote = noteBase.get(noteNumber).intValue();
            // pitch-shift the sampled base note up to the requested note
            float rate = (float) (1.0 * Math.pow(2.0, (noteNumber - baseNote) / 12.0));
            // The key matches only a sample whose file name without extension is the instrument
            // number, '_' and the base note; note 27 with base 25 plays at rate 2^(2/12) ≈ 1.12,
            // and the largest gap in a group, 4 semitones, gives ≈ 1.26.
            int sfxId = soundIds.get(instrument + "_" + baseNote).intValue();
            int streamId = soundPool.play(sfxId, volume, volume, 1, 0, rate);
            // SoundPool.play returns 0 when it cannot start a stream, and such a play is not
            // recorded.
            if (streamId > 0)
                activeStreams.put(noteId, streamId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFromAssets(int instrument, String dir) {
        try {
            noteGroups.remove(instrument);
            AssetManager assetMgr = context.getAssets();
            String[] files = assetMgr.list(dir);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            String fname;
            for (int i = 0; i < files.length; i++) {
                AssetFileDescriptor asset = assetMgr.openFd(dir + "/" + files[i]);
                // A name without a dot makes lastIndexOf return -1 and substring throw, which ends
                // the loop, so no group is stored for the instrument.
                fname = files[i].substring(0, files[i].lastIndexOf("."));
                // SoundPool.load hands back an id at once while decoding goes on in the
                // background, so a playNote on it before loading ends may not start.
                int soundId = soundPool.load(asset, 1);
                asset.close();
                soundIds.put(fname, Integer.valueOf(soundId));
                ids.add(Integer.valueOf(soundId));
            }
            noteGroups.put(instrument, ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Context ctx) {
        context = ctx;
        // Up to 10 simultaneous streams on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<String, Integer>();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        activeStreams = new HashMap<Integer, Integer>();
        noteBase = new HashMap<Integer, Integer>();
        noteGroups = new HashMap<Integer, ArrayList<Integer>>();

        // map every note to the sampled note at or below it (a sample on each multiple of 5)
        int octaveStart = 21;
        for (int i = 21; i <= 108; i++) {
            // The base is the last multiple of 5 at or below i, or 21 below 25: 21–24 use 21,
            // 25–29 use 25, 105–108 use 105.
            if (i % 5 == 0) octaveStart = i;
            noteBase.put(Integer.valueOf(i), Integer.valueOf(octaveStart));
        }
        getInstance();
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            // noteBase and noteGroups are kept; with the pool null, playNote throws and prints
            // until init runs again.
            soundPool = null;
        }
        if (soundIds != null)
            soundIds.clear();
        audioManager.unloadSoundEffects();
        activeStreams.clear();
    }

    public boolean loadFromDirectory(int instrument, String dir) {
        try {
            noteGroups.remove(instrument);
            // listFiles returns null for a path that is not a readable directory; the null access
            // throws and the method returns false.
            File[] files = new File(dir).listFiles();
            ArrayList<Integer> ids = new ArrayList<Integer>();
            String fname;
            for (int i = 0; i < files.length; i++) {
                // Subdirectories are skipped, not searched.
                if (!files[i].isDirectory()) {
                    fname = files[i].getName();
                    fname = fname.substring(0, fname.lastIndexOf("."));
                    int soundId = soundPool.load(files[i].getAbsolutePath(), 1);
                    soundIds.put(fname, Integer.valueOf(soundId));
                    ids.add(Integer.valueOf(soundId));
                }
            }
            noteGroups.put(instrument, ids);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void stopAll() {
        // Returns quietly when init has not run; unlike playNote and the fade methods, no lock is
        // taken.
        if (activeStreams == null)
            return;
        ArrayList<Integer> values = new ArrayList<Integer>(activeStreams.values());
        int i = 0;
        while (i < values.size()) {
            int streamId = values.get(i).intValue();
            soundPool.stop(streamId);
            i++;
        }
        activeStreams.clear();
    }
}
