/*
 * Loads a Typeface from a file path, falling back to Typeface.DEFAULT when the path is null, the
 * file is missing or the font cannot be created.
 */
package com.prilaren.xefx.util;

import android.graphics.Typeface;

import java.io.File;

public class FontLoader {

    public static Typeface loadTypeface(String path) {
        if (path == null || !(new File(path).exists())) {
            return Typeface.DEFAULT;
        }
        Typeface typeface;
        try {
            typeface = Typeface.createFromFile(path);
        } catch (Exception e) {
            e.printStackTrace();
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }
}
