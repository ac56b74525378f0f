// Stand-in for the Facebook SDK's sign-in session (a sign-in service, not rebuilt here): no
// network and no login screen; a session opens at once and reports it to its callback.
package com.facebook;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;
	private SessionState state = SessionState.CREATED;

	/** The active session, or null before one is opened. */
	public static Session j() {
		return active;
	}

	/** True when the session is open. */
	public boolean a() {
		return state.a();
	}

	public static Session open(StatusCallback callback) {
		active = new Session();
		active.state = SessionState.OPENED;
		callback.call(active, active.state, null);
		return active;
	}
}
