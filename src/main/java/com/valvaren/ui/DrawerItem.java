package com.valvaren.ui;

/**
 * One drawer row: its title, which is also its dispatch label, and icon. No row shows a counter.
 */
public class DrawerItem {
	private String title;
	private int iconResId;

	public DrawerItem(String title, int iconResId) {
		this.title = title;
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResId() {
		return iconResId;
	}

	public boolean isCounterVisible() {
		return false;
	}

	public String getCounterText() {
		return "";
	}
}
