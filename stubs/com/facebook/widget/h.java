// Stand-in for the Facebook SDK's dialog features (a sign-in and sharing service, not rebuilt here).
package com.facebook.widget;

public enum h {
	SHARE_DIALOG
}
