// Stand-in for Google's ad banner view (an ad service, not rebuilt here): no network; a request
// "loads" on the view's next message and the listener hears a() (loaded).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private a_2 listener;
	private b_2 request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/** Loads an ad for the request. */
	public void a(b_2 request) {
		this.request = request;
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.a();
			}
		});
	}

	public void setAdListener(a_2 listener) {
		this.listener = listener;
	}

	public b_2 getRequest() {
		return request;
	}
}
