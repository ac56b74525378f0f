/*
 * Shared label strings for the navigation drawer, used both to build the drawer items and to
 * identify a tapped item.
 */
package com.valvaren.pianolite;

public class DrawerLabels {
	public static String songsLabel = "Songs List";
	public static String settingsLabel = "Setting";
	public static String rateLabel = "Rate this app";
	public static String feedbackLabel = "Feedback";
	public static String shareLabel =  "Share Facebook";
	public static String moreGamesLabel = "More game";
}
