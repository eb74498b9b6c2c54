/*
 * Plain mutable value types for float sizes and rectangles, plus a helper that fits a rectangle of
 * a given aspect ratio centred inside a size.
 */
package com.prilaren.texteditassist.util;

/** Plain rectangles and sizes in float pixels. */
public class GeometryUtils {

    public static class FloatSize {
        public float width;
        public float height;

        public FloatSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class FloatRect {
        public float x;
        public float y;
        public float width;
        public float height;

        public FloatRect() {
        }

        public FloatRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public float getRight() {
            return x + width;
        }

        public float getBottom() {
            return y + height;
        }

        /**
         * The cast truncates toward zero, so a width of 99.9 gives 99.
         */
        public int getWidthInt() {
            return (int) width;
        }

        public int getHeightInt() {
            return (int) height;
        }

        @Override
        public String toString() {
            return "FloatRect(" + x + ", " + y + ", " + width + ", " + height + ")";
        }
    }

    /** The largest rect of the given width/height ratio inside the size, centred. */
    public static FloatRect fitRect(FloatSize size, float ratio) {
        // The method first tries the full width. Example: size 1000x400 with ratio 2 gives height
        // 500, which exceeds 400. Height is then capped at 400 and width becomes 800, so the
        // result is (100, 0, 800, 400).
        float width = size.width;
        float height = width / ratio;
        if (height > size.height) {
            height = size.height;
            width = height * ratio;
        }
        // Centring splits the spare space equally on both sides. One of x or y is always 0,
        // because one dimension always fills the size.
        return new FloatRect((size.width - width) / 2, (size.height - height) / 2, width, height);
    }
}
