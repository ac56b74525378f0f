/*
 * Feeds a list of DrawerItem objects to a list view and fills each drawer_list_item row with the
 * item's icon, its title and an optional counter. Each bound row gets a DrawerItemClickListener,
 * which passes the item's title to the single OnSongSelectedListener set on the adapter.
 */
package com.valvaren.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.pianolite.R;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it change what
	 * getCount and getView report.
	 */
	ArrayList<DrawerItem> items;
	private Context        context;
	/**
	 * Read at click time, so a listener set after rows are bound still takes effect; while it is
	 * null, clicks do nothing.
	 */
	OnSongSelectedListener listener;

	public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setListener(OnSongSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; a row is inflated only when none is passed in.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
		}

		ImageView icon    = (ImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView counter = (TextView) convertView.findViewById(R.id.counter);

		icon.setImageResource(items.get(position).getIconResId());
		title.setText(items.get(position).getTitle());

		if (items.get(position).isCounterVisible()) {
			counter.setText(items.get(position).getCounterText());
			counter.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE also frees the counter's space in the row.
			counter.setVisibility(View.GONE);
		}

		// A new listener is attached on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		convertView.setOnClickListener(new DrawerItemClickListener(this, position));

		return convertView;
	}

}
