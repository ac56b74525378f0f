/*
 * Miniature keyboard strip drawn as a scaled bitmap, with a translucent window that marks the
 * visible part of a larger scroll view. A touch outside the window's middle quarter moves the
 * window under the finger and smooth-scrolls the linked CustomScrollView by the matching amount.
 * setPosition and recenter move the window from the scroll side. setScrollView must be called
 * before any touch, recenter or setPosition.
 */
package com.valvaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.valvaren.util.AppConfig;
import com.hd.pianolite.R;

public class PerformMiniPianoView extends HorizontalScrollView {

	CustomScrollView scrollView;
	
	float scrollRange;

	Paint shadowPaint, highlightPaint;
	Bitmap scaledBitmap;
	float position, viewWidth, viewHeight, keyWidth;
	int keyCount;
	Rect bounds;
	Context context;
	boolean ready;

	

	/**
	 * Sizes are read from AppConfig once here, so later changes to keysPerScreen do not reach an
	 * existing view.
	 */
	private void initPiano() {
		ready = true;
		
		Bitmap miniPiano = BitmapFactory.decodeResource(getResources(),R.drawable.mini_piano);
		viewWidth = AppConfig.screenWidth*2.0f/3.0f;
		viewHeight = (float)AppConfig.screenHeight/12.0f;
		
		// resize the bitmap
		scaledBitmap = Bitmap.createScaledBitmap(miniPiano,
				(int) viewWidth, (int) viewHeight, true);
		
		// Only the scaled copy is drawn, so the decoded original is freed at once.
		miniPiano.recycle();
		
		shadowPaint = new Paint();
		shadowPaint.setColor(Color.argb(100, 0, 0, 0));
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.argb(100, 255, 255, 255));
		
		
		// For example, 8 keys per screen on a 600-pixel view gives a window 8/52*600, about 92
		// pixels wide.
		keyWidth = (AppConfig.keysPerScreen/52.0f)*viewWidth;
		keyCount = AppConfig.keysPerScreen;
		// For example, a 1080-pixel screen with 8 keys per screen gives 1080/8*52 = 7020.
		scrollRange = (float) AppConfig.screenWidth/(float) AppConfig.keysPerScreen * 52.0f;
		
		position = 0;
	}
	
	
	

	public void recenter() {
		// Scrolls to half of scrollRange, for example 3510 of 7020.
		float diff = scrollRange;
		diff /= 2;
		position = viewWidth/2f;
		scrollView.scrollTo((int)diff, 0);
		invalidate();
	}
	
	
	public CustomScrollView getScrollView() {
		return scrollView;
	}


	public PerformMiniPianoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		ready = false;
		initPiano();
	}
	
	/**
	 * This constructor does not call initPiano, so ready stays false and onDraw draws nothing.
	 */
	public PerformMiniPianoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(!ready) return;
		canvas.drawBitmap(scaledBitmap, 0,0,null);
		canvas.drawRect(position, 0, position+keyWidth, viewHeight, shadowPaint);
		// bounds is rebuilt on each draw to match the window just painted.
		bounds = new Rect((int)position,0,(int)(position+keyWidth),(int)viewHeight);
		
	}
	

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) viewWidth, (int) viewHeight);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// A touch in the window's middle quarter, from 3/8 to 5/8 of its width, is consumed
		// without moving anything.
		if(x >= position + (keyWidth/8.0f)*3.0f && x <= position + (keyWidth/8.0f)*5.0f)
			return true;
		
		// Centres the window on x and scales the pixel offset to scroll units: x=300,
		// position=100, keyWidth=92 and scrollRange=7020 on a 600-pixel view give
		// (300-100-46)*7020/600 = 1801.8, scrolled as 1801.
		float diff = ((x - position - keyWidth/2.0f)*scrollRange)/viewWidth;
		// Clamps the window into 0 to viewWidth - keyWidth so it never leaves the strip.
		position = (x - keyWidth/2.0f) >= 0 ? x - keyWidth/2.0f : 0;
		position = position <= viewWidth - keyWidth ? position :viewWidth - keyWidth;
		
		scrollView.smoothScrollBy((int)diff,0);
		invalidate();
		return true;
	}

	public void setPosition(float scroll) {
		// Inverse of the touch mapping, for example scroll 3510 of 7020 on a 600-pixel view puts
		// the window at 300.
		position = (scroll/scrollRange)*viewWidth;
		scrollView.scrollTo((int)scroll,0);
		invalidate();
	}

	public void setScrollView(CustomScrollView scrollView) {
		this.scrollView = scrollView;
		
	}
	

}
