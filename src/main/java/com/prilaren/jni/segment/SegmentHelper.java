package com.prilaren.jni.segment;

import android.graphics.Bitmap;

/**
 * JNI side of the segmentation models (sky, water flow, dispersion masks). A handle of -1 or 0
 * names no model.
 */
public class SegmentHelper {
    static {
        System.loadLibrary("segment");
    }

    public static native long nativeCreateSegModel(int modelType, byte[] modelData);

    public static native long nativeCreateSegModel2(int modelType, byte[] modelData, int inputSize);

    public static native void nativeApplySegModel2(long model, Bitmap input, int inputWidth, int inputHeight,
                                                   int pixelFormat, Bitmap output, int outputWidth,
                                                   int outputHeight, int[] rect, boolean async);

    public static native void nativeDestroySegModel(long model);
}
