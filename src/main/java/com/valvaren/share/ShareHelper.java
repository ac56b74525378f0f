package com.valvaren.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;

/**
 * Ties the Facebook session to an activity: opens it on request, passes its state changes to the
 * listener while the activity is started, and builds or publishes the shares.
 */
public class ShareHelper implements Session.StatusCallback {
	private ShareListener listener;
	private boolean started;

	public static ShareHelper create(Activity activity) {
		return new ShareHelper();
	}

	/**
	 * The session keeps nothing across activity instances, so there is nothing to restore.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void setListener(ShareListener listener) {
		this.listener = listener;
	}

	public void onStart() {
		started = true;
	}

	public void onStop() {
		started = false;
	}

	/**
	 * The session opens without a login screen, so no activity result completes it.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void openSession(Activity activity) {
		Session.open(this);
	}

	public FacebookDialog.Builder createShareDialog(String name, String caption, String description, String link) {
		return new FacebookDialog.Builder(storyParams(name, null, caption, description, link));
	}

	public void publishFeed(String name, String picture, String caption, String description, String link) {
		FacebookDialog.publishFeed(storyParams(name, picture, caption, description, link));
	}

	private static Bundle storyParams(String name, String picture, String caption, String description, String link) {
		Bundle params = new Bundle();
		params.putString("name", name);
		if (picture != null)
			params.putString("picture", picture);
		params.putString("caption", caption);
		params.putString("description", description);
		params.putString("link", link);
		return params;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (started && listener != null)
			listener.onSessionStateChanged(session, state, exception);
	}
}
