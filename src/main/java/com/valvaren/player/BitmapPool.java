package com.valvaren.player;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Keeps the keyboard's scaled bitmaps so they can all be recycled at once. Once cleared, the pool
 * reports released until prepare is called again.
 */
public class BitmapPool {
    private static BitmapPool instance;
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private boolean released;

    public static BitmapPool getInstance() {
        if (instance == null)
            instance = new BitmapPool();
        return instance;
    }

    public BitmapPool prepare() {
        released = false;
        return this;
    }

    public void add(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    public boolean isReleased() {
        return released;
    }

    public void clear() {
        for (Bitmap bitmap : bitmaps)
            bitmap.recycle();
        bitmaps.clear();
        released = true;
    }
}
