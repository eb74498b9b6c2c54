package com.prilaren.xefx.util;

import android.graphics.Rect;

/** Centered rectangles of a given width/height ratio within a w x h area. */
public class AspectRatioUtils {

    /** The largest rectangle of the ratio inside the area; the whole area when its ratio is within tolerance. */
    public static Rect getFitRect(int width, int height, float ratio, float tolerance) {
        if (Math.abs(width * 1f / height - ratio) < tolerance) return new Rect(0, 0, width, height);
        int w = width;
        int h = Math.round(width / ratio);
        if (h > height) {
            h = height;
            w = Math.round(height * ratio);
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /** The smallest rectangle of the ratio covering the area (it may reach outside it), for center-crop drawing. */
    public static Rect getCropRect(int width, int height, float ratio) {
        int w = width;
        int h = Math.round(width / ratio);
        if (h < height) {
            h = height;
            w = Math.round(height * ratio);
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
