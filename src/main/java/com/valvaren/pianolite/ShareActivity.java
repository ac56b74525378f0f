/*
 * Activity that shares a post built from five strings through ShareHelper. share() saves the
 * strings, then either publishes at once or asks the helper to open a session; in that case
 * onSessionStateChanged publishes once the check on the state passes. publishShare picks between a
 * share dialog and a feed post. onCreate must run first because every other method uses helper,
 * and the start, stop and activity-result callbacks are passed on to it.
 */
package com.valvaren.pianolite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valvaren.share.ShareHelper;
import com.valvaren.share.ShareListener;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.h;

public class ShareActivity extends FragmentActivity implements ShareListener {
	
	private ShareHelper helper;
	
	/**
	 * True between onResume and onPause.
	 */
	boolean resumed = false;
	
	private String name;
	private String picture;
	private String caption;
	private String description;
	private String link;
	
	/**
	 * Reads the fields set by share(), so it must run after share(). Only the feed path uses the
	 * picture; the dialog is built without it.
	 */
	private void publishShare() {
		if (FacebookDialog.a(this, h.SHARE_DIALOG)) {
		    helper.createShareDialog(name, caption, description, link).a().a();
		} else {
			helper.publishFeed(name, picture, caption, description, link);
		}
	}
	
	
	@Override
	public void onSessionStateChanged(Session session, SessionState state,
			Exception exception) {
		if (state.a()) {
			publishShare();
		}
	}
	
	public void share(String name, String picture, String caption, String description, String link) {
		this.name = name;
		this.picture = picture;
		this.caption = caption;
		this.description = description;
		this.link = link;
		// With no current session, or one that fails the check, publishing waits for the session
		// callback instead of running here.
		Session currentSession = Session.j();
		if (currentSession == null || !currentSession.a()) {
			helper.openSession(this);
		} else {
			publishShare();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper gets every result, whatever the request code, after the base class has
		// handled it.
		helper.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		helper = ShareHelper.create(this);
		helper.onCreate(savedInstanceState);
		helper.setListener(this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		helper.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		helper.onStop();
	}
}
