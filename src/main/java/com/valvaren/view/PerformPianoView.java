/*
 * Draws a horizontally scrollable piano keyboard, plays notes when keys are touched and walks the
 * user through the song held by the shared SongPlayer. onSizeChanged must run first: it sets the
 * key heights and calls initKeyPositions, which computes every key's position, loads the key
 * bitmaps and only then sets ready, which gates drawing. Touch events go from onTouchEvent to
 * handlePress, handleMove or handleRelease, which track held keys per pointer in pointerKeys. Keys
 * expected now (activeKeys, green) and next (pendingKeys, yellow) are filled by playStep, and once
 * activeKeys empties the touch handlers call playStep again to advance. Scroll targets are written
 * to playback.scrollOffset and the mini piano, so setScrollView and setMiniPiano must be called
 * before any scrolling method runs.
 */
package com.valvaren.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.valvaren.player.BitmapPool;
import com.valvaren.player.NoteLabels;
import com.valvaren.player.NotePlayer;
import com.valvaren.player.PlaybackState;
import com.valvaren.player.SongPlayer;
import com.valvaren.model.Note;
import com.valvaren.model.Point;
import com.valvaren.util.AppConfig;
import com.valvaren.pianolite.LoadingScreenActivity;
import com.valvaren.pianolite.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class PerformPianoView extends View {
    Context context;
    SongPlayer playback;
    PerformMiniPianoView miniPiano;
    CustomScrollView scrollView;
    /**
     * Set when the view requests an automatic scroll; while true, handleMove ignores sliding
     * fingers, and handleRelease clears it once every pointer has lifted.
     */
    boolean autoScrolling;
    NotePlayer player;
    Vibrator vibrator;
    int alpha;
    Paint bitmapPaint;
    Bitmap whiteKeyUp;
    Paint lightPaint;
    private NoteLabels noteLabels;
    String assetPath;
    Paint darkPaint;
    /**
     * Stays false until initKeyPositions has built positions and bitmaps; onDraw draws nothing
     * before then.
     */
    boolean ready;
    BitmapPool bitmapPool;
    /**
     * Instrument used for notes played by touch, read from AppConfig.instrument in resetChannel;
     * notes played by sendNoteEvents read AppConfig.instrument directly.
     */
    int channel;
    /**
     * Down time of the last accepted press on an expected key, used by handlePress to drop a
     * repeat hit within 100 ms.
     */
    long lastTouchTime;
    Bitmap whiteKeyDown;
    Paint labelPaint;
    Bitmap blackUpLeft;
    Bitmap blackUpRight;
    Bitmap blackCenterUp;
    /**
     * Key indices the user must play at the current step, without duplicates; drawn green and
     * consumed by the touch handlers.
     */
    ArrayList<Integer> activeKeys;
    /**
     * Index into playback.allTimes of the step whose notes are in activeKeys.
     */
    int currentIndex;
    /**
     * Width of the whole keyboard: 52 white key widths in init, then replaced by the view width in
     * onSizeChanged; scrollToVisible uses it to limit the rightmost offset.
     */
    float contentWidth;
    Bitmap blackDownLeft;
    Bitmap blackDownRight;
    /**
     * Twice the text bounds of "G4" in labelPaint, worked out in init.
     */
    float labelWidth;
    float labelHeight;
    Bitmap blackCenterDown;
    /**
     * Key indices of the step after the current one, drawn yellow or, when also in activeKeys, as
     * a circle marked "2".
     */
    ArrayList<Integer> pendingKeys;
    Paint pendingKeyPaint;
    Timer timer;
    /**
     * Key index (1-based, following AppConfig.keyNames) to the top-left corner of that key's
     * bitmap.
     */
    HashMap<Integer, Point> keyPositions;
    /**
     * 1-based ordinal among white keys to key index; findKeyAt turns a touch column into a key
     * through this map.
     */
    HashMap<Integer, Integer> whiteToKey;
    /**
     * Black key index to its place 1–5 in the repeating group of five black keys, which picks both
     * its x offset and its bitmap.
     */
    HashMap<Integer, Integer> keyGroup;
    /**
     * Pointer id to the key index that finger holds; its values are the keys drawn pressed.
     */
    HashMap<Integer, Integer> pointerKeys;
    Paint activeKeyPaint;
    Paint circlePaint;
    Paint countPaint;
    Bitmap yellowHint;
    Bitmap greenHint;
    float keyGap;
    float blackKeyHeight;
    float blackKeyWidth;
    float keyWidth;
    float keyHeight;
    Paint accentPaint;
    /**
     * Label centre of each key, half a key across and three quarters down; findKeyAt measures
     * touch distance to these points.
     */
    HashMap<Integer, Point> labelPositions;
    static final String tag;
    int pendingIndex;
    /**
     * Number of white keys that fill one screen width, from AppConfig.keysPerScreen.
     */
    int keyUnits;

    static {
        tag = PerformPianoView.class.getSimpleName();
    }

    public PerformPianoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        this.assetPath = AppConfig.assetPath;
        // prepare() is called on the shared pool before any bitmap is added to it in
        // initKeyPositions.
        this.bitmapPool = BitmapPool.getInstance().prepare();
        this.playback = SongPlayer.getInstance();
        this.player = NotePlayer.getInstance();
        this.noteLabels = NoteLabels.getInstance();
        init();
    }

    /**
     * Handles a finger sliding across keys. Each time a pointer reaches a new key, the note it was
     * sounding fades out and the new key's note plays under the same pointer id. If the new key is
     * expected, the other expected keys are played for the user and the list is emptied, which
     * moves the song on to the next step.
     */
    private void handleMove(MotionEvent motionEvent) {
        try {
            for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                int pointerId = motionEvent.getPointerId(i);
                Point point = new Point(motionEvent.getX(i), motionEvent.getY(i));
                // Returns -1 when the point maps to no key, so the keyIndex > 0 test below skips
                // it.
                int keyIndex = findKeyAt(point);
                // only react when the pointer slides onto a different key
                if (keyIndex > 0 && !this.autoScrolling
                        && (this.pointerKeys.get(pointerId) == null || keyIndex != this.pointerKeys.get(pointerId))) {
                    this.pointerKeys.put(pointerId, keyIndex);
                    // The pointer id doubles as the voice id, so fading it stops only the note
                    // this finger played before moving.
                    this.player.fadeOut(pointerId, 1.0f);
                    // Key index 1 becomes note number 21; each key index above it adds one.
                    this.player.playNote(this.channel, (keyIndex - 1) + 21, pointerId, 1.0f);
                    vibrateOnPress();
                    long currentTimeMillis = System.currentTimeMillis();
                    // remove(Object) by value; when it succeeds, the remaining expected keys are
                    // sounded and then cleared, so hitting any one of them completes the step.
                    if (this.activeKeys.remove(Integer.valueOf(keyIndex))) {
                        sendNoteEvents(this.activeKeys, currentTimeMillis);
                        removeActiveKeys(this.activeKeys);
                    }
                    invalidate();
                    // Advances only while a song is loaded and the player is not restarting; an
                    // empty activeKeys with no song does nothing.
                    if (this.activeKeys.size() == 0 && !this.playback.restarting && this.playback.currentSong != null) {
                        try {
                            if (this.currentIndex < 0) {
                                this.currentIndex = 0;
                            }
                            if (this.timer != null) {
                                this.timer.cancel();
                            }
                            // finished is set before playStep, which cancels the timer again and
                            // schedules the next step itself.
                            this.playback.finished = true;
                            playStep(this.currentIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Ends the key held by the pointer that lifted. Only the pointer at the action index, on
     * ACTION_UP or ACTION_POINTER_UP, is released; others keep sounding. Any exception stops the
     * loop without redraw.
     */
    private void handleRelease(MotionEvent motionEvent) {
        int i = 0;
        while (i < motionEvent.getPointerCount()) {
            try {
                int pointerId = motionEvent.getPointerId(i);
                if (motionEvent.getActionIndex() == i && ((motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_UP) && this.pointerKeys.get(pointerId) != null)) {
                    this.pointerKeys.remove(pointerId);
                    this.player.fadeOut(pointerId, 1.0f);
                    // Once no finger holds a key, handleMove responds to sliding again.
                    if (this.pointerKeys.size() == 0) {
                        this.autoScrolling = false;
                    }
                }
                invalidate();
                i++;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Handles a new finger touching down. Only the pointer at the action index that holds no key
     * yet is handled. In normal mode its note plays and, if the key was expected, the step is
     * consumed as in handleMove; in easy mode the expected notes play whatever key is touched.
     */
    private void handlePress(MotionEvent motionEvent) {
        try {
            for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                int pointerId = motionEvent.getPointerId(i);
                if (this.pointerKeys.get(pointerId) == null && motionEvent.getActionIndex() == i
                        && (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                        || motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN)) {
                    // in this mode any key press advances to the next step
                    if (AppConfig.easyMode && this.playback.currentSong != null) {
                        // Easy mode sounds the expected keys itself, clears them and advances; the
                        // touched key is recorded for drawing as pressed, but its own note is not
                        // played.
                        sendNoteEvents(this.activeKeys, System.currentTimeMillis());
                        removeActiveKeys(this.activeKeys);
                        playStep(this.currentIndex);
                        int keyIndex = findKeyAt(new Point(motionEvent.getX(i), motionEvent.getY(i)));
                        if (keyIndex > 0) {
                            this.pointerKeys.put(pointerId, keyIndex);
                            vibrateOnPress();
                            invalidate();
                        }
                        // Returns after the first new pointer, so at most one press is handled per
                        // event in easy mode.
                        return;
                    }
                    int keyIndex = findKeyAt(new Point(motionEvent.getX(i), motionEvent.getY(i)));
                    if (keyIndex > 0) {
                        this.pointerKeys.put(pointerId, keyIndex);
                        this.player.playNote(this.channel, (keyIndex - 1) + 21, pointerId, 1.0f);
                        vibrateOnPress();
                        invalidate();
                        long currentTimeMillis = System.currentTimeMillis();
                        if (this.activeKeys.contains(keyIndex)) {
                            // ignore a repeated hit on an expected key within 100 ms
                            if (motionEvent.getEventTime() - this.lastTouchTime < 100) {
                                continue;
                            }
                            // Stores the gesture's down time while the check above uses the event
                            // time, so the 100 ms window starts from when this gesture began.
                            this.lastTouchTime = motionEvent.getDownTime();
                        }
                        if (this.activeKeys.remove(Integer.valueOf(keyIndex))) {
                            sendNoteEvents(this.activeKeys, currentTimeMillis);
                            removeActiveKeys(this.activeKeys);
                        }
                        // Same advance as in handleMove: an empty activeKeys with a loaded song
                        // starts the step at currentIndex, clamped to 0.
                        if (this.activeKeys.size() == 0 && !this.playback.restarting && this.playback.currentSong != null) {
                            try {
                                if (this.currentIndex < 0) {
                                    this.currentIndex = 0;
                                }
                                if (this.timer != null) {
                                    this.timer.cancel();
                                }
                                this.playback.finished = true;
                                playStep(this.currentIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Lays out the keyboard from AppConfig.keyNames and the sizes set by onSizeChanged, so
     * keyHeight and blackKeyHeight must already be set. Names containing "m" become black keys;
     * all others are white keys placed side by side from x = 0. It then builds the scaled key and
     * hint bitmaps and registers each in bitmapPool.
     */
    private void initKeyPositions() {
        Log.d(PerformPianoView.tag, "=====initKeyPos=");
        Log.d(PerformPianoView.tag, "=====initKeyboardPosition");
        // Example: screenWidth 1080 and keyUnits 12 give keyWidth 90, keyGap 10 and blackKeyWidth
        // 55.
        this.keyWidth = ((float) AppConfig.screenWidth) / ((float) this.keyUnits);
        this.keyGap = this.keyWidth / 9.0f;
        this.blackKeyWidth = (this.keyWidth * 0.5f) + this.keyGap;
        // Starts half a black key left of 0 so each offset below places a black key centred on a
        // boundary between white keys.
        float blackX = (-this.blackKeyWidth) / 2.0f;
        float whiteX = 0.0f;
        int whichGroup = 1;
        int whichWhite = 1;
        for (int keyIndex = 1; keyIndex <= AppConfig.keyNames.size(); keyIndex++) {
            String note = AppConfig.keyNames.get(keyIndex - 1);
            // With keyWidth 90, groups 1 to 5 move blackX by 94.5, 171, 99, 171 and 94.5, so from
            // −27.5 the first five black keys land at 67, 238, 337, 508 and 602.5; the five steps
            // add up to 630, seven white keys, so the pattern repeats every seven white keys.
            if (note != null && note.contains("m")) {
                // black keys sit at group-dependent offsets between the white keys
                switch (whichGroup) {
                    case 1:
                        blackX = (this.keyWidth + (this.keyWidth * 0.05f)) + blackX;
                        break;
                    case 2:
                        blackX += this.keyWidth * 2.0f - this.keyWidth * 0.05f * 2.0f;
                        break;
                    case 3:
                        blackX = (this.keyWidth + ((this.keyWidth * 0.05f) * 2.0f)) + blackX;
                        break;
                    case 4:
                        blackX += this.keyWidth * 2.0f - this.keyWidth * 0.05f * 2.0f;
                        break;
                    case 5:
                        blackX = (this.keyWidth + (this.keyWidth * 0.05f)) + blackX;
                        break;
                    default:
                        break;
                }
                keyPositions.put(keyIndex, new Point(blackX, 0.0f));
                keyGroup.put(keyIndex, whichGroup);
                labelPositions.put(keyIndex, new Point(this.blackKeyWidth / 2.0f + blackX, this.blackKeyHeight * 3.0f / 4.0f + 0.0f));
                // Wraps to 1 after 5 so the group offsets repeat for every set of five black keys.
                whichGroup++;
                if (whichGroup > 5) {
                    whichGroup = 1;
                }
            } else {
                if (keyPositions == null) {
                    System.out.println("----------> why");
                }
                keyPositions.put(keyIndex, new Point(whiteX, 0.0f));
                // whichWhite counts white keys from 1, matching the column numbers findKeyAt
                // computes.
                whiteToKey.put(whichWhite, keyIndex);
                labelPositions.put(keyIndex, new Point(this.keyWidth / 2.0f + whiteX, this.keyHeight * 3.0f / 4.0f + 0.0f));
                whiteX += this.keyWidth;
                whichWhite++;
            }
        }
        // Each asset is decoded, scaled to the key size, and the unscaled bitmap is recycled
        // straight away so only the scaled copy is kept and pooled.
        Bitmap raw = loadBitmap(this.assetPath + "black_up_center.png");
        Bitmap raw2 = loadBitmap(this.assetPath + "black_down_center.png");
        this.blackCenterUp = Bitmap.createScaledBitmap(raw, (int) this.blackKeyWidth, (int) this.blackKeyHeight, true);
        raw.recycle();
        this.bitmapPool.add(this.blackCenterUp);
        this.blackCenterDown = Bitmap.createScaledBitmap(raw2, (int) this.blackKeyWidth, (int) this.blackKeyHeight, true);
        raw2.recycle();
        this.bitmapPool.add(this.blackCenterDown);
        Bitmap raw3 = loadBitmap(this.assetPath + "black_up_left.png");
        this.blackUpLeft = Bitmap.createScaledBitmap(raw3, (int) this.blackKeyWidth, (int) this.blackKeyHeight, true);
        raw3.recycle();
        this.bitmapPool.add(this.blackUpLeft);
        Bitmap raw4 = loadBitmap(this.assetPath + "black_down_left.png");
        this.blackDownLeft = Bitmap.createScaledBitmap(raw4, (int) this.blackKeyWidth, (int) this.blackKeyHeight, true);
        raw4.recycle();
        this.bitmapPool.add(this.blackDownLeft);
        Bitmap raw5 = loadBitmap(this.assetPath + "black_up_right.png");
        this.blackUpRight = Bitmap.createScaledBitmap(raw5, (int) this.blackKeyWidth, (int) this.blackKeyHeight, true);
        raw5.recycle();
        this.bitmapPool.add(this.blackUpRight);
        Bitmap raw6 = loadBitmap(this.assetPath + "black_down_right.png");
        this.blackDownRight = Bitmap.createScaledBitmap(raw6, (int) this.blackKeyWidth, (int) this.blackKeyHeight, true);
        raw6.recycle();
        this.bitmapPool.add(this.blackDownRight);
        Bitmap raw7 = loadBitmap(this.assetPath + "green_hint.png");
        this.greenHint = Bitmap.createScaledBitmap(raw7, (int) this.blackKeyWidth, (int) this.blackKeyHeight, true);
        raw7.recycle();
        this.bitmapPool.add(this.greenHint);
        Bitmap raw8 = loadBitmap(this.assetPath + "yellow_hint.png");
        this.yellowHint = Bitmap.createScaledBitmap(raw8, (int) this.blackKeyWidth, (int) this.blackKeyHeight, true);
        raw8.recycle();
        this.bitmapPool.add(this.yellowHint);
        Bitmap raw9 = loadBitmap(this.assetPath + "keynormal_normal.png");
        this.whiteKeyUp = Bitmap.createScaledBitmap(raw9, (int) this.keyWidth, (int) this.keyHeight, true);
        raw9.recycle();
        this.bitmapPool.add(this.whiteKeyUp);
        Bitmap raw10 = loadBitmap(this.assetPath + "keynormal_down.png");
        this.whiteKeyDown = Bitmap.createScaledBitmap(raw10, (int) this.keyWidth, (int) this.keyHeight, true);
        raw10.recycle();
        this.bitmapPool.add(this.whiteKeyDown);
        // Set last, so onDraw never sees partly built bitmaps.
        this.ready = true;
    }

    /**
     * Picks the key whose label centre is nearest to the touch point, among the white key
     * under the touch and its two neighbouring keys.
     */
    public int findKeyAt(Point point) {
        int nearest = -1;
        try {
            // Column is floor(x / keyWidth) + 1, capped at 52; with keyWidth 90, x = 100 gives
            // column 2, the second white key.
            int column = ((int) (point.x / this.keyWidth)) + 1;
            int whiteKey = column > 52 ? 52 : column;
            int index = this.whiteToKey.get(whiteKey).intValue();
            Point centre = this.labelPositions.get(index);
            // Neighbours are clamped to the range 1 to keyNames.size(), so at either end the
            // neighbour is the key itself.
            int left = index - 1 > 0 ? index - 1 : 1;
            int right;
            if (index + 1 <= AppConfig.keyNames.size()) {
                right = index + 1;
            } else {
                right = AppConfig.keyNames.size();
            }
            Point leftCentre = this.labelPositions.get(left);
            Point rightCentre = this.labelPositions.get(right);
            float distance = (point.x - centre.x) * (point.x - centre.x) + (point.y - centre.y) * (point.y - centre.y);
            float leftDistance = (point.x - leftCentre.x) * (point.x - leftCentre.x) + (point.y - leftCentre.y) * (point.y - leftCentre.y);
            float rightDistance = (point.x - rightCentre.x) * (point.x - rightCentre.x) + (point.y - rightCentre.y) * (point.y - rightCentre.y);
            // Distances are squared, so no square root is needed; a neighbour wins only if
            // strictly closer than both other candidates, otherwise the white key under the touch
            // is kept.
            nearest = leftDistance < distance && leftDistance < rightDistance ? left : rightDistance < distance && rightDistance < leftDistance ? right : index;
        } catch (Exception e) {
        }
        // Stays -1 when any lookup fails, such as a column with no whiteToKey entry.
        return nearest;
    }

    /**
     * Reads a bitmap from the app's assets; returns null when the asset cannot be opened or
     * decoding throws an Error such as running out of memory.
     */
    protected Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {
            InputStream open = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(open, null, null);
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Resets all state and paints. Called from the constructor, so the maps and lists exist before
     * any touch or draw. Registering this view in playback.pianoView lets the shared player reach
     * it.
     */
    public void init() {
        this.playback.pianoView = this;
        this.autoScrolling = false;
        this.ready = false;
        this.keyPositions = new HashMap<>();
        this.keyGroup = new HashMap<>();
        this.whiteToKey = new HashMap<>();
        this.labelPositions = new HashMap<>();
        this.pointerKeys = new HashMap<>();
        this.activeKeys = new ArrayList<>();
        this.pendingKeys = new ArrayList<>();
        this.keyUnits = AppConfig.keysPerScreen;
        // 52 white key widths at keyUnits keys per screen; setMinimumWidth makes the view that
        // wide so the scroll view can pan across it.
        this.contentWidth = (((float) AppConfig.screenWidth) / ((float) this.keyUnits)) * 52.0f;
        setMinimumWidth((int) this.contentWidth);
        this.labelPaint = new Paint();
        this.labelPaint.setColor(Color.BLACK);
        this.labelPaint.setAntiAlias(true);
        // Screens taller than 1000 pixels use 17 density units for label text instead of 18.
        if (AppConfig.screenHeight > 1000) {
            this.labelPaint.setTextSize(AppConfig.density * 17.0f);
        } else {
            this.labelPaint.setTextSize(AppConfig.density * 18.0f);
        }
        this.labelPaint.setTextAlign(Paint.Align.LEFT);
        Rect rect = new Rect();
        String str = "G4";
        this.labelPaint.getTextBounds(str, 0, str.length(), rect);
        this.labelWidth = ((float) (rect.right - rect.left)) * 2.0f;
        this.labelHeight = ((float) (rect.bottom - rect.top)) * 2.0f;
        Log.d("PerformPianoView", "===========================recH = " + this.labelHeight + " recW= " + this.labelWidth);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setDither(true);
        this.alpha = 180;
        this.activeKeyPaint = new Paint();
        this.activeKeyPaint.setColor(Color.GREEN);
        this.activeKeyPaint.setAlpha(this.alpha);
        this.pendingKeyPaint = new Paint();
        this.pendingKeyPaint.setColor(Color.YELLOW);
        this.pendingKeyPaint.setAlpha(this.alpha);
        this.countPaint = new Paint();
        this.countPaint.setAntiAlias(true);
        this.countPaint.setTextSize(AppConfig.density * 22.0f);
        this.countPaint.setTextAlign(Paint.Align.CENTER);
        this.countPaint.setColor(Color.WHITE);
        this.accentPaint = new Paint();
        // setAlpha must come after setColor, since setColor replaces the alpha as well.
        this.accentPaint.setColor(16764884);
        this.accentPaint.setAlpha(220);
        this.lightPaint = new Paint();
        this.lightPaint.setColor(12575726);
        this.lightPaint.setAlpha(220);
        this.darkPaint = new Paint();
        this.darkPaint.setColor(10284502);
        this.darkPaint.setAlpha(220);
        this.circlePaint = new Paint();
        this.circlePaint.setColor(Color.BLUE);
        this.circlePaint.setAntiAlias(true);
        this.lastTouchTime = 0;
    }

    /**
     * Brings position x into the visible band: at least half a scrollMargin from the left edge
     * and a full scrollMargin from the right. The new offset is stored in playback.scrollOffset
     * and passed to the mini piano; scrollView itself is not scrolled here. autoScrolling makes
     * handleMove ignore the gesture until all pointers lift.
     */
    public void scrollToVisible(float x) {
        float scrollX = this.scrollView.getScrollX();
        if ((x - scrollX) - (AppConfig.scrollMargin / 2.0f) < 0.0f) {
            // In this branch the bracketed difference is negative, so the offset works out to x −
            // scrollMargin/2; for example x 30 and scrollMargin 100 give −20.
            float offset = scrollX + (((x - scrollX) - (AppConfig.scrollMargin / 2.0f)) >= 1.0f ? 0.0f : (x - scrollX) - (AppConfig.scrollMargin / 2.0f));
            this.playback.scrollOffset = offset;
            this.miniPiano.setPosition(offset);
            this.autoScrolling = true;
            return;
        }
        if ((x - scrollX) + AppConfig.scrollMargin > ((float) AppConfig.screenWidth)) {
            // Shifts right by the overshoot plus 1.5 × scrollMargin, with screenWidth −
            // contentWidth as a lower bound. Example: screenWidth 1080, scrollMargin 100, scrollX
            // 0 and x 1050 give 1050 − 1080 + 150 = 120.
            float offset = scrollX + ((((x - scrollX) - ((float) AppConfig.screenWidth)) + (AppConfig.scrollMargin * 3.0f / 2.0f)) > (((float) AppConfig.screenWidth) - this.contentWidth) - 1.0f ? ((x - scrollX) - ((float) AppConfig.screenWidth)) + (AppConfig.scrollMargin * 3.0f / 2.0f) : ((float) AppConfig.screenWidth) - this.contentWidth);
            this.playback.scrollOffset = offset;
            this.miniPiano.setPosition(offset);
            this.autoScrolling = true;
        }
    }

    /**
     * Moves the song to step i and schedules the following step. Step i's time is looked up in
     * timeLinks; if linked, the notes at the linked time become the expected keys and the ones
     * linked after that become the pending keys. A negative i does nothing; an index at or past
     * the last time shows a toast and resets the player.
     */
    public void playStep(int i) {
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (i >= 0) {
            // The last entry in allTimes is never played as a step, since a step needs allTimes[i
            // + 1] for its delay.
            if (i < this.playback.allTimes.size() - 1) {
                float time = this.playback.allTimes.get(i).floatValue();
                Float linkedTime = this.playback.timeLinks.get(time);
                if (linkedTime != null) {
                    this.activeKeys.clear();
                    this.pendingKeys.clear();
                    ArrayList<Note> notes = this.playback.notesByTime.get(linkedTime);
                    markActiveKeys(notes);
                    // currentIndex follows the linked time, not i, so it can differ from the index
                    // just played.
                    this.currentIndex = this.playback.allTimes.indexOf(linkedTime);
                    PlaybackState.getInstance().setStartIndex(i);
                    if (notes.size() > 0) {
                        PlaybackState.getInstance().setStartNote(notes.get(0).getName().toLowerCase());
                    }
                    // Follows the link chain one more step to preview what comes next.
                    Float next = this.playback.timeLinks.get(linkedTime);
                    if (next != null) {
                        markPendingKeys(this.playback.notesByTime.get(next));
                    }
                }
                // The delay is this step's time minus the next step's time, taken as milliseconds
                // by Timer.schedule; NoteTask then runs with i + 1.
                long delay = (long) (time - this.playback.allTimes.get(i + 1).floatValue());
                this.timer = new Timer();
                this.timer.schedule(new NoteTask(this, i + 1), delay);
                return;
            }
            // End of song: restarting blocks the touch handlers from advancing until the player
            // clears it.
            Toast.makeText(this.context, " The End ", 150).show();
            this.playback.restarting = true;
            this.playback.reset();
            invalidate();
        }
    }

    /**
     * Paints in layers so black keys overlap white keys: white keys and labels, pressed white
     * keys, current and next hints on white keys, then the black keys, pressed black keys and
     * their hints. Nothing is drawn once bitmapPool is released. Hints are skipped for keys a
     * finger already holds.
     */
    protected void drawKeys(Canvas canvas) {
        if (!this.bitmapPool.isReleased()) {
            // Snapshot of held keys so the loops below see one consistent set even if touches
            // change pointerKeys.
            ArrayList<Integer> heldKeys = new ArrayList<>(this.pointerKeys.values());
            // white keys and their labels
            for (int i = 1; i <= AppConfig.keyNames.size(); i++) {
                String name = AppConfig.keyNames.get(i - 1);
                if (!name.contains("m")) {
                    Point point = this.keyPositions.get(i);
                    canvas.drawBitmap(this.whiteKeyUp, point.x, point.y, this.bitmapPaint);
                    if (AppConfig.noteNaming) {
                        float labelX = point.x + (this.keyWidth / 6.0f);
                        float labelY = point.y + (this.keyHeight * 0.9f);
                        float labelSize = this.keyWidth / 2.0f;
                        if (AppConfig.labelStyle == 0) {
                            // The label box runs from keyWidth/12 right of the key's left edge
                            // over half a key width, and from two thirds of that size above the
                            // baseline to one third below. Example: keyWidth 90 and keyHeight 400
                            // give baseline 360 and a box from y 330 to 375.
                            RectF rectF = new RectF((int) point.x + this.keyWidth / 12.0f, (int) labelY - 2.0f * labelSize / 3.0f,
                                    (int) point.x + this.keyWidth / 12.0f + labelSize, labelSize / 3.0f + (int) labelY);
                            // The box colour depends on which digits appear in the key name: 0, 3
                            // or 6 use accentPaint, 1, 4 or 7 darkPaint, any other lightPaint.
                            if (name.contains("0") || name.contains("3") || name.contains("6")) {
                                canvas.drawRoundRect(rectF, 4.0f, 4.0f, this.accentPaint);
                            } else if (name.contains("1") || name.contains("4") || name.contains("7")) {
                                canvas.drawRoundRect(rectF, 4.0f, 4.0f, this.darkPaint);
                            } else {
                                canvas.drawRoundRect(rectF, 4.0f, 4.0f, this.lightPaint);
                            }
                        }
                        canvas.drawText(this.noteLabels.labels.get(i - 1), labelX, labelY, this.labelPaint);
                    }
                }
            }
            // pressed white keys
            for (int i = 0; i < heldKeys.size(); i++) {
                int key = heldKeys.get(i);
                if (this.keyPositions.get(key) != null && !AppConfig.keyNames.get(key - 1).contains("m")) {
                    Point point = this.keyPositions.get(key);
                    canvas.drawBitmap(this.whiteKeyDown, point.x, point.y, null);
                }
            }
            // white keys expected now
            for (int i = 0; i < this.activeKeys.size(); i++) {
                int key = this.activeKeys.get(i).intValue();
                if (!heldKeys.contains(key) && this.keyPositions.get(key) != null && !AppConfig.keyNames.get(key - 1).contains("m")) {
                    Point point = this.keyPositions.get(key);
                    canvas.drawRect(point.x, point.y, point.x + this.keyWidth, this.keyHeight + point.y, this.activeKeyPaint);
                }
            }
            // white keys expected next
            for (int i = 0; i < this.pendingKeys.size(); i++) {
                int key = this.pendingKeys.get(i).intValue();
                if (!heldKeys.contains(key) && this.keyPositions.get(key) != null && !AppConfig.keyNames.get(key - 1).contains("m")) {
                    Point point = this.keyPositions.get(key);
                    if (this.activeKeys.contains(key)) {
                        // A key both expected now and next gets a blue circle marked "2" in its
                        // upper quarter instead of the yellow fill.
                        canvas.drawCircle(point.x + (this.keyWidth / 2.0f), this.keyHeight / 4.0f, this.keyWidth / 4.0f, this.circlePaint);
                        canvas.drawText("2", point.x + (this.keyWidth / 2.0f), (this.keyHeight / 4.0f) + (this.countPaint.getTextSize() / 2.0f), this.countPaint);
                    } else {
                        canvas.drawRect(point.x, point.y, point.x + this.keyWidth, this.keyHeight + point.y, this.pendingKeyPaint);
                    }
                }
            }
            // black keys
            for (int i = 1; i <= AppConfig.keyNames.size(); i++) {
                if (AppConfig.keyNames.get(i - 1).contains("m")) {
                    Point point = this.keyPositions.get(i);
                    Bitmap bitmap;
                    // Groups 1 and 3 use the right-hand bitmap, 2 and 4 the left-hand one, and 5
                    // or an unknown group the centre one.
                    switch (this.keyGroup.get(i).intValue()) {
                        case 1:
                            bitmap = this.blackUpRight;
                            break;
                        case 2:
                            bitmap = this.blackUpLeft;
                            break;
                        case 3:
                            bitmap = this.blackUpRight;
                            break;
                        case 4:
                            bitmap = this.blackUpLeft;
                            break;
                        case 5:
                            bitmap = this.blackCenterUp;
                            break;
                        default:
                            bitmap = this.blackCenterUp;
                            break;
                    }
                    canvas.drawBitmap(bitmap, point.x, point.y, this.bitmapPaint);
                }
            }
            // pressed black keys
            for (int i = 0; i < heldKeys.size(); i++) {
                int key = heldKeys.get(i);
                if (this.keyPositions.get(key) != null && AppConfig.keyNames.get(key - 1).contains("m")) {
                    Point point = this.keyPositions.get(key);
                    switch (this.keyGroup.get(key).intValue()) {
                        case 1:
                            canvas.drawBitmap(this.blackDownRight, point.x, point.y, null);
                            break;
                        case 2:
                            canvas.drawBitmap(this.blackDownLeft, point.x, point.y, null);
                            break;
                        case 3:
                            canvas.drawBitmap(this.blackDownRight, point.x, point.y, null);
                            break;
                        case 4:
                            canvas.drawBitmap(this.blackDownLeft, point.x, point.y, null);
                            break;
                        case 5:
                            canvas.drawBitmap(this.blackCenterDown, point.x, point.y, null);
                            break;
                        default:
                            canvas.drawBitmap(this.blackCenterDown, point.x, point.y, null);
                            break;
                    }
                }
            }
            // black keys expected now
            for (int i = 0; i < this.activeKeys.size(); i++) {
                int key = this.activeKeys.get(i).intValue();
                if (!heldKeys.contains(key) && this.keyPositions.get(key) != null && AppConfig.keyNames.get(key - 1).contains("m")) {
                    Point point = this.keyPositions.get(key);
                    canvas.drawBitmap(this.greenHint, point.x, point.y, null);
                }
            }
            // black keys expected next
            for (int i = 0; i < this.pendingKeys.size(); i++) {
                int key = this.pendingKeys.get(i).intValue();
                if (!heldKeys.contains(key) && this.keyPositions.get(key) != null && AppConfig.keyNames.get(key - 1).contains("m")) {
                    Point point = this.keyPositions.get(key);
                    if (this.activeKeys.contains(key)) {
                        canvas.drawCircle(point.x + (this.blackKeyWidth / 2.0f), this.blackKeyHeight / 4.0f, this.keyWidth / 4.0f, this.circlePaint);
                        canvas.drawText("2", point.x + (this.blackKeyWidth / 2.0f), (this.blackKeyHeight / 4.0f) + (this.countPaint.getTextSize() / 2.0f), this.countPaint);
                    } else {
                        canvas.drawBitmap(this.yellowHint, point.x, point.y, null);
                    }
                }
            }
        }
    }

    /**
     * Plays each given key on AppConfig.instrument, using the key index as its voice id. Then
     * scans the notes of the current step from last to first, playing the inactive ones at volume
     * 0.7 until it meets the first active note, where it stops. Any failure, such as currentIndex
     * outside allTimes, is silently dropped.
     */
    public void sendNoteEvents(ArrayList<Integer> keys, long time) {
        try {
            for (int i = 0; i < keys.size(); i++) {
                int key = keys.get(i).intValue();
                // Same key-to-note mapping as the touch handlers: key index 1 becomes note number
                // 21.
                this.player.playNote(AppConfig.instrument, (key - 1) + 21, key, 1.0f);
            }
            Float stepTime = this.playback.allTimes.get(this.currentIndex);
            if (stepTime != null) {
                ArrayList<Note> notes = this.playback.notesByTime.get(stepTime);
                if (notes != null) {
                    for (int size = notes.size() - 1; size >= 0; size--) {
                        Note note = notes.get(size);
                        int index = note.getIndex();
                        if (note.isActive()) {
                            return;
                        }
                        this.player.playNote(AppConfig.instrument, (index - 1) + 21, index, 0.7f);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when at least one note is active; false for null or an empty list.
     */
    public boolean hasActiveNote(ArrayList<Note> notes) {
        boolean found = false;
        if (notes != null) {
            int i = 0;
            while (true) {
                if (i >= notes.size()) {
                    break;
                } else if (notes.get(i).isActive()) {
                    found = true;
                    break;
                } else {
                    i++;
                }
            }
        }
        return found;
    }

    /**
     * Picks up the instrument currently in AppConfig for touch playback and redraws.
     */
    public void resetChannel() {
        this.channel = AppConfig.instrument;
        this.pendingIndex = 0;
        invalidate();
    }

    /**
     * Finds the scroll offset for step i that also keeps the notes of later steps visible. The
     * band at an offset is keyX from scrollMargin/2 to screenWidth − scrollMargin; for example,
     * screenWidth 1080, scrollMargin 100 and offset 0 accept keyX 50 to 980. Each later step
     * proposes an offset that brings its note into the band, accepted only while every earlier
     * recorded position stays inside. The result goes to playback.scrollOffset and the mini piano.
     */
    public void scrollToIndex(int i) {
        float keyX = 0.0f;
        boolean fits = true;
        ArrayList<Float> positions = new ArrayList<>();
        float scrollX = this.scrollView.getScrollX();
        // advance the scroll position as long as all upcoming notes stay visible
        for (int step = i; step < this.playback.allTimes.size() && fits; step++) {
            float time = this.playback.allTimes.get(step).floatValue();
            ArrayList<Note> notes = this.playback.notesByTime.get(time);
            boolean found = false;
            if (notes != null) {
                for (int i2 = 0; i2 < notes.size(); i2++) {
                    Note note = notes.get(i2);
                    int index = note.getIndex();
                    // At step i each active non-rest note restarts the recorded positions and is
                    // added to activeKeys, so only the last such note's x is kept.
                    if (step == i) {
                        if (note.isActive() && !note.getName().equalsIgnoreCase("rest")) {
                            keyX = this.keyPositions.get(index).x;
                            positions.clear();
                            positions.add(keyX);
                            if (!this.activeKeys.contains(index)) {
                                this.activeKeys.add(Integer.valueOf(index));
                            }
                            found = true;
                        }
                    } else if (note.isActive() && !note.getName().equalsIgnoreCase("rest")) {
                        keyX = this.keyPositions.get(index).x;
                        found = true;
                    }
                }
                if (found) {
                    positions.add(keyX);
                    float absScrollX = Math.abs(scrollX);
                    float proposed;
                    // Same shift rules as scrollToVisible without its edge clamp; example: keyX
                    // 1000 with offset 0 proposes 1000 − 1080 + 150 = 70.
                    if (keyX - absScrollX - AppConfig.scrollMargin / 2.0f < 0.0f) {
                        proposed = keyX - absScrollX - AppConfig.scrollMargin / 2.0f + scrollX;
                    } else if (keyX - absScrollX + AppConfig.scrollMargin > AppConfig.screenWidth) {
                        proposed = keyX - absScrollX - AppConfig.screenWidth + AppConfig.scrollMargin * 3.0f / 2.0f + scrollX;
                    } else {
                        proposed = scrollX;
                    }
                    float absProposed = Math.abs(proposed);
                    // The newest position, the last entry, is excluded, and a 0.5 tolerance
                    // absorbs rounding in the bounds test.
                    for (int i3 = 0; i3 < positions.size() - 1; i3++) {
                        float position = positions.get(i3);
                        if (!(position - absProposed - AppConfig.scrollMargin / 2.0f > -0.5)
                                || !(position - absProposed + AppConfig.scrollMargin < AppConfig.screenWidth + 0.5)) {
                            fits = false;
                            break;
                        }
                    }
                    // Once a proposal fails, fits stays false and the outer loop ends, keeping the
                    // last offset that worked.
                    if (fits) {
                        scrollX = proposed;
                    }
                }
            }
        }
        // The computed offset is stored and handed to the mini piano; this method does not scroll
        // scrollView directly.
        this.playback.scrollOffset = scrollX;
        this.miniPiano.setPosition(scrollX);
        invalidate();
    }

    /**
     * Adds every active note's key to activeKeys, skipping duplicates, then scrolls to the last
     * active note's key. A null or empty list changes nothing, and no scroll happens when no note
     * is active.
     */
    public void markActiveKeys(ArrayList<Note> notes) {
        if (notes != null && notes.size() != 0) {
            float keyX = this.scrollView.getScrollX();
            boolean found = false;
            for (int i = 0; i < notes.size(); i++) {
                Note note = notes.get(i);
                int index = note.getIndex();
                if (note.isActive()) {
                    keyX = this.keyPositions.get(index).x;
                    found = true;
                    if (!this.activeKeys.contains(index)) {
                        this.activeKeys.add(Integer.valueOf(index));
                    }
                }
            }
            invalidate();
            if (found) {
                scrollToVisible(keyX);
            }
        }
    }

    public void vibrateOnPress() {
        if (AppConfig.vibrate) {
            // Vibrates for half of AppConfig.vibrationDuration, in milliseconds, only when
            // vibration is turned on.
            this.vibrator.vibrate((long) (AppConfig.vibrationDuration / 2));
        }
    }

    public void removeActiveKey(int i) {
        // Integer.valueOf makes this remove by value; passing the int would remove by position.
        this.activeKeys.remove(Integer.valueOf(i));
    }

    /**
     * Adds the active notes' keys to pendingKeys without duplicates and without clearing earlier
     * entries; a null or empty list changes nothing and does not redraw.
     */
    public void markPendingKeys(ArrayList<Note> notes) {
        if (notes != null && notes.size() != 0) {
            for (int i = 0; i < notes.size(); i++) {
                Note note = notes.get(i);
                int index = note.getIndex();
                if (note.isActive() && !this.pendingKeys.contains(Integer.valueOf(index))) {
                    this.pendingKeys.add(Integer.valueOf(index));
                }
            }
            invalidate();
        }
    }

    /**
     * Empties both hint lists without redrawing; the caller must invalidate to clear the hints
     * from screen.
     */
    public void clearKeys() {
        if (this.activeKeys != null) {
            this.activeKeys.clear();
        }
        if (this.pendingKeys != null) {
            this.pendingKeys.clear();
        }
    }

    public void removeActiveKeys(ArrayList<Integer> keys) {
        // Passing activeKeys itself, as the touch handlers do, empties it.
        this.activeKeys.removeAll(keys);
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public PerformMiniPianoView getMiniPiano() {
        return this.miniPiano;
    }

    public CustomScrollView getScrollView() {
        return this.scrollView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Skips drawing until initKeyPositions has finished; any drawing error is logged and
            // the frame is left as drawn so far.
            if (this.ready) {
                drawKeys(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Log.d(PerformPianoView.tag, "=====oldw=" + oldW + "====oldh=" + oldH + "===w=" + w + "==h=" + h);
        // Lays out the keys when the new height is below AppConfig.maxKeyboardHeight and the old
        // size was either all zero (first layout) or fully set; otherwise the keyboard is rebuilt
        // through the loading screen, but only when hosted by MainActivity.
        if ((oldH == 0 && oldW == 0 && h < AppConfig.maxKeyboardHeight) || (oldH != 0 && oldW != 0 && h < AppConfig.maxKeyboardHeight)) {
            this.contentWidth = w;
            this.keyHeight = h;
            // Black keys are 56% of the white key height; for example h 400 gives 224.
            this.blackKeyHeight = h * 0.56f;
            // Runs on every accepted resize, rebuilding all positions and scaled bitmaps for the
            // new size.
            initKeyPositions();
        } else if (this.context instanceof MainActivity) {
            // the keyboard does not fit: restart through the loading screen
            Intent intent = new Intent(this.context, LoadingScreenActivity.class);
            // Starts the loading screen and finishes MainActivity, so this view is discarded
            // rather than drawn at the wrong size.
            this.context.startActivity(intent);
            ((MainActivity) this.context).finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    handlePress(motionEvent);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    handleRelease(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMove(motionEvent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        // Returns true even for unhandled actions so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

    public void setCurrentIndex(int i) {
        this.currentIndex = i;
    }

    /**
     * Must be set before scrollToVisible or scrollToIndex run, since both pass the new offset to
     * it.
     */
    public void setMiniPiano(PerformMiniPianoView performMiniPianoView) {
        this.miniPiano = performMiniPianoView;
    }

    /**
     * Must be set before markActiveKeys or any scroll method runs, since they read its current
     * scroll position.
     */
    public void setScrollView(CustomScrollView customScrollView) {
        this.scrollView = customScrollView;
    }
}
