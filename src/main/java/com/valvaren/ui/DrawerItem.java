package com.valvaren.ui;

/**
 * One drawer row: its title, which is also its dispatch label, and icon. The counter stays hidden.
 */
public class DrawerItem {
	private String title;
	private int iconResId;
	private String counterText = "0";
	private boolean counterVisible = false;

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
		return counterVisible;
	}

	public String getCounterText() {
		return counterText;
	}
}
