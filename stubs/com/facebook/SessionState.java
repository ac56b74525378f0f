// Stand-in for the Facebook SDK's session state (a sign-in service, not rebuilt here).
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED;

	/** True when the session is open. */
	public boolean a() {
		return this == OPENED;
	}
}
