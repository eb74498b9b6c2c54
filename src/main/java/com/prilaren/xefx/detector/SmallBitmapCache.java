/*
 * Runs the dispersion model into a reused 320x320 static buffer and returns a mutable copy, or
 * null on any exception; releaseCache frees the buffer and the model.
 */
package com.prilaren.xefx.detector;

import android.graphics.Bitmap;

import com.prilaren.xefx.core.SegmentModelManager;

public class SmallBitmapCache {

    /** 缓存的位图 */
    private static Bitmap cachedBitmap;

    public static Bitmap segment(final Bitmap src) {
        try {
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                cachedBitmap = Bitmap.createBitmap(320, 320,
                        Bitmap.Config.ARGB_8888);
            }

            SegmentModelManager.applyDispersion(src, cachedBitmap);

            // Copying lets the next call overwrite the buffer without touching earlier results.
            return cachedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            return null;
        }
    }

    public static void releaseCache() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }

        SegmentModelManager.releaseDispersion();
    }

}
