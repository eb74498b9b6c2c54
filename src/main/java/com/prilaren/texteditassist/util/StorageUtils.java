package com.prilaren.texteditassist.util;

import android.content.Context;

import com.prilaren.AppState;

import java.io.File;

/** Paths for the editor's saved files. */
public class StorageUtils {

    /** The app's external files directory joined with the relative path, created, ending in a separator. */
    public static String getOrCreateDir(String relative) {
        File dir = new File(AppState.context.getExternalFilesDir(null), relative);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** A new file path in the cache directory, named by the time, with the given suffix. */
    public static String createCachePath(Context context, String suffix) {
        return new File(context.getCacheDir(), System.currentTimeMillis() + suffix).getPath();
    }
}
