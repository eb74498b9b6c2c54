/*
 * Counts the direct entries of a directory, files and folders alike, returning 0 whenever it
 * cannot be listed.
 */
package com.prilaren.xefx.util;

import java.io.File;

public class FileCounter {

    private final static FileCounter instance = new FileCounter();

    private FileCounter() {

    }

    public static int countFiles(String parentDir) {
        try {
            return new File(parentDir).listFiles().length;
        } catch (Exception e) {
            return 0;
        }
    }
}
