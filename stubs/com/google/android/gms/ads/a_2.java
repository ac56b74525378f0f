// Stand-in for Google's ad listener (an ad service, not rebuilt here): a() ad loaded, b() failed.
package com.google.android.gms.ads;

public abstract class a_2 {
	public void a() {
	}

	public void b() {
	}
}
