/*
 * Thin static wrappers over the platform's external storage queries, giving callers one place to
 * ask for the removable flag and the app's external cache directory.
 */
package com.valvaren.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
