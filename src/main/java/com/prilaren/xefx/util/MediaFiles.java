package com.prilaren.xefx.util;

import com.prilaren.xefx.App;

import java.io.File;

/** Where exported and intermediate videos are written. */
public class MediaFiles {
    public static final File tempDir = new File(App.context.getFilesDir(), "temp");

    public static String createTempVideoPath() {
        if (!tempDir.exists()) tempDir.mkdirs();
        return new File(tempDir, System.currentTimeMillis() + ".mp4").getPath();
    }
}
