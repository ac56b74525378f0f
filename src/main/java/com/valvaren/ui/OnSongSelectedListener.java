/*
 * Callback that receives the title of the clicked drawer item.
 */
package com.valvaren.ui;

public interface OnSongSelectedListener {
	public void onSongSelected(String label);
}
