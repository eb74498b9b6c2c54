/*
 * Pixel layouts, each carrying a fixed int code that getValue returns for the native segmentation
 * calls.
 */
package com.prilaren.xefx.core;

public enum PixelFormat {
    //RGB像素格式。
    PIXEL_RGB(1),

    //BGR像素格式。
    PIXEL_BGR(2),

    //灰度图像格式。
    PIXEL_GRAY(3),

    //RGBA像素格式。
    PIXEL_RGBA(4),

    //BGRA像素格式。
    PIXEL_BGRA(5);

    private int value;

    PixelFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
