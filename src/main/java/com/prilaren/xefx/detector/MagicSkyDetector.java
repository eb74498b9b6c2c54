/*
 * Wraps sky detection: shrinks the input with the 320-pixel limit that detectSky enforces, runs
 * it, and returns the mask, or null on any exception.
 */
package com.prilaren.xefx.detector;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.prilaren.xefx.core.SegmentModelManager;
import com.prilaren.xefx.util.BitmapUtils;

public class MagicSkyDetector {

    public static Bitmap detect(@NonNull Bitmap bitmap, int[] rect) {
        Bitmap scaled;

        if (bitmap.getWidth() > 320 || bitmap.getHeight() > 320) {
            scaled = BitmapUtils.scaleToMaxSize(bitmap, 320);
        } else {
            scaled = bitmap;
        }

        try {
            return SegmentModelManager.detectSky(scaled, rect);
        } catch (Exception e) {
            Log.e("MagicSkyDetector", "detect: ", e);
            return null;
        } finally {
            // Recycles only a bitmap made here, never the caller's; this runs after detectSky has
            // already produced its mask.
            if (scaled != null && scaled != bitmap) {
                scaled.recycle();
            }
        }
    }

    public static void release() {
        SegmentModelManager.releaseSky();
    }

}
