// Stand-in for the Facebook SDK's share dialog (a sign-in and sharing service, not rebuilt here):
// no Facebook app is installed, so no native dialog can be presented, and a story that is shared
// or published to the feed is only recorded as a log line under the tag "FacebookDialog".
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FacebookDialog {
	private final Bundle params;

	FacebookDialog(Bundle params) {
		this.params = params;
	}

	/** Whether the installed Facebook app can present these features: never here. */
	public static boolean a(Context context, h... features) {
		return false;
	}

	/** Publishes a story with these fields to the session's feed: logged. */
	public static void publishFeed(Bundle params) {
		StringBuilder line = new StringBuilder("publish");
		for (String key : new TreeSet<String>(params.keySet()))
			line.append(' ').append(key).append('=').append(params.getString(key));
		Log.i("FacebookDialog", line.toString());
	}

	/** Presents the dialog. */
	public void a() {
		publishFeed(params);
	}

	public static class Builder {
		private final Bundle params;

		public Builder(Bundle params) {
			this.params = params;
		}

		/** Builds the dialog. */
		public FacebookDialog a() {
			return new FacebookDialog(params);
		}
	}
}
