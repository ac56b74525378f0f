// Stand-in for Google's ad request (an ad service, not rebuilt here): the test devices it names.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
	/** The emulator's test device id. */
	public static final String a = "EMULATOR";

	private final List<String> testDevices;

	b_2(List<String> testDevices) {
		this.testDevices = new ArrayList<String>(testDevices);
	}

	public List<String> getTestDevices() {
		return testDevices;
	}
}
