/*
 * Builds the directory paths that songs and samples are read from. Each path sits in a fixed app
 * folder, either on external storage or under data/data/<package>, and ends with '/' so callers
 * can append a file name. soundPath picks the external copy only when that file exists; otherwise
 * it returns the internal path without checking it.
 */
package com.valvaren.player;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static String externalReplayPath() {
        return Environment.getExternalStorageDirectory() + "/PianistHD/replay/";
    }

    public static String internalReplayPath(String pkgName) {
        return "data/data/" + pkgName + "/PianistHD/replay/";
    }

    public static String soundPath(String packageName, String filename) {
        String path = Environment.getExternalStorageDirectory() + "/PianistHD/sound/" + filename;
        File soundFile = new File(path);
        return soundFile.exists() ? path
                : "data/data/" + packageName + "/PianistHD/sound/" + filename;
    }

    public static String externalDownloadPath() {
        return Environment.getExternalStorageDirectory() + "/PianistHD/download/";
    }

    public static String internalDownloadPath(String pkgName) {
        return "data/data/" + pkgName + "/PianistHD/download/";
    }

    public static String weakDevicePath(String pkgName) {
        return "data/data/" + pkgName + "/PianistHD/WeakDevice/";
    }
}
