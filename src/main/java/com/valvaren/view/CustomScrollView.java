package com.valvaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Holds the full keyboard. It is scrolled only by the mini piano and by code, so it never takes a
 * gesture from the keys: sliding a finger plays keys instead of scrolling.
 */
public class CustomScrollView extends HorizontalScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
}
