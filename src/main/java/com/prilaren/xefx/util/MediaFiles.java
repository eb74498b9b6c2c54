package com.prilaren.xefx.util;

import android.os.Environment;

import com.prilaren.xefx.App;

import java.io.File;

/** Where exported and intermediate videos are written. */
public class MediaFiles {
    public static final File tempDir = new File(App.context.getFilesDir(), "temp");

    public static String createTempVideoPath() {
        if (!tempDir.exists()) tempDir.mkdirs();
        return new File(tempDir, System.currentTimeMillis() + ".mp4").getPath();
    }

    /** A new file in the public DCIM folder, where the gallery finds it once scanned. */
    public static File createGalleryFile(String extension) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + extension);
    }
}
