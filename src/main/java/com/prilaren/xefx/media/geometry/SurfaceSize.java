package com.prilaren.xefx.media.geometry;

/**
 * A render area: its origin and its size in pixels.
 */
public class SurfaceSize {
    public int x;
    public int y;
    public int width;
    public int height;

    public SurfaceSize() {
    }

    public SurfaceSize(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
