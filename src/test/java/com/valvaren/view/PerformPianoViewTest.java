package com.valvaren.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.valvaren.model.Point;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerformPianoViewTest extends AppTestCase {

	/** The colour the keyboard shows in the lower half of a white key. */
	private int colourOfWhiteKey(int key) {
		PerformPianoView view = piano();
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		Point at = view.keyPositions.get(key);
		return picture.getPixel((int) (at.x + view.keyWidth / 2), (int) (view.keyHeight * 0.7f));
	}

	@Test
	public void aTouchPlaysItsNoteDrawsItPressedAndSlidesOn() throws Exception {
		startApp();
		loadSampleFiles();
		int up = colourOfWhiteKey(52);

		// c5, key 52, is note 72
		touch(MotionEvent.ACTION_DOWN, 52);
		assertEquals(1, plays(72).size());
		assertEquals(Color.rgb(176, 190, 197), colourOfWhiteKey(52));

		touch(MotionEvent.ACTION_MOVE, 54);
		assertEquals(1, plays(74).size());
		assertEquals(up, colourOfWhiteKey(52));
		assertEquals(Color.rgb(176, 190, 197), colourOfWhiteKey(54));

		// staying on the same key plays nothing more
		touch(MotionEvent.ACTION_MOVE, 54);
		assertEquals(1, plays(74).size());

		touch(MotionEvent.ACTION_UP, 54);
		assertEquals(up, colourOfWhiteKey(54));
	}

	@Test
	public void findKeyAtPicksTheNearestCaptionAmongTheWhiteKeyAndItsNeighbours() {
		startApp();
		PerformPianoView view = piano();
		Point c5 = view.keyPositions.get(52);
		Point cSharp5 = view.labelPositions.get(53);

		assertEquals(53, view.findKeyAt(cSharp5));
		assertEquals(52, view.findKeyAt(new Point(c5.x + view.keyWidth / 2, view.keyHeight * 0.9f)));
		// high up at the right edge of c5's column, the black neighbour's caption is nearest
		assertEquals(53, view.findKeyAt(new Point(c5.x + view.keyWidth - 1, view.blackKeyHeight / 2)));
		// past the last white key, the last key; the lowest key has no left neighbour
		assertEquals(88, view.findKeyAt(new Point(view.getWidth() + 50, view.keyHeight * 0.9f)));
		assertEquals(1, view.findKeyAt(new Point(1, view.keyHeight * 0.9f)));
	}
}
