package com.valvaren.share;

import com.facebook.Session;
import com.facebook.SessionState;

public interface ShareListener {
	/**
	 * ShareHelper passes on each state change of the session it opened.
	 */
	public void onSessionStateChanged(Session session, SessionState state, Exception exception);
}
