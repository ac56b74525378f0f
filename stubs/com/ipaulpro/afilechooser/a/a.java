// Stand-in for the file chooser library's helper (not served by any registry): the Intent that
// asks another app for a file to open.
package com.ipaulpro.afilechooser.a;

import android.content.Intent;

public class a {
	public static Intent a() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}
}
