/*
 * Supplies a lazily created singleton that names output video files in the shared temp directory
 * by timestamp.
 */
package com.prilaren.pluggingartifacts.manager;

import com.prilaren.pluggingartifacts.loader.MediaItem;
import com.prilaren.xefx.util.MediaFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class OutputFileFactory {
    private static OutputFileFactory instance;

    public File outputDir;
    public List<MediaItem> loaders;

    private OutputFileFactory() {
        outputDir = MediaFiles.tempDir;
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
    }

    public static OutputFileFactory getInstance() {
        if (instance == null) {
            instance = new OutputFileFactory();
        }
        return instance;
    }

    /**
     * DateFormat.format accepts the Long millis as a Number. The name has one-second resolution,
     * so two calls in the same second return the same path. The directory is created again first
     * in case it was removed after construction.
     */
    public File createOutputFile(long timeMills) {
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return new File(outputDir, dateFormat.format(timeMills) + ".mp4");
    }
}
