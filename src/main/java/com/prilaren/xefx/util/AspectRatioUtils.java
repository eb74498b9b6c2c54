package com.prilaren.xefx.util;

import android.graphics.Rect;

/**
 * Rects of a given aspect ratio (width / height) centred on a width x height area.
 */
public class AspectRatioUtils {

    /** The largest rect of the ratio inside the area. */
    public static Rect getFitRect(int width, int height, float ratio) {
        return getFitRect(width, height, ratio, 0f);
    }

    /**
     * The largest rect of the ratio inside the area; the whole area when its own ratio is within
     * tolerance of it.
     */
    public static Rect getFitRect(int width, int height, float ratio, float tolerance) {
        if (height == 0 || Math.abs(width / (float) height - ratio) <= tolerance) {
            return new Rect(0, 0, width, height);
        }
        int w = width, h = height;
        if (width / (float) height > ratio) {
            w = Math.round(height * ratio);
        } else {
            h = Math.round(width / ratio);
        }
        return centred(width, height, w, h);
    }

    /** The smallest rect of the ratio covering the area; it reaches past the area's edges. */
    public static Rect getCropRect(int width, int height, float ratio) {
        int w = width, h = height;
        if (width / (float) height > ratio) {
            h = Math.round(width / ratio);
        } else {
            w = Math.round(height * ratio);
        }
        return centred(width, height, w, h);
    }

    private static Rect centred(int width, int height, int w, int h) {
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
