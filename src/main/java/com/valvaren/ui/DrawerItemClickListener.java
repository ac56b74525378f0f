/*
 * Click handler for one drawer row; it captures the row's position at bind time and looks up the
 * item's title and the adapter's listener only when the row is clicked.
 */
package com.valvaren.ui;

import android.view.View;

class DrawerItemClickListener implements View.OnClickListener {
	private final int position;
	final DrawerAdapter adapter;

	DrawerItemClickListener(DrawerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onSongSelected(adapter.items.get(position).getTitle());
		}
	}
}
