/*
 * Loads three native segmentation models on first use and runs them on bitmaps. Each model has a
 * lock, a loaded flag and a native handle where -1 means none. An apply call builds the model
 * under its lock if the flag is clear, returns early when the handle is -1, and otherwise runs
 * inference. A release call destroys the model under the same lock, so the next apply builds it
 * again.
 */
package com.prilaren.xefx.core;

import android.graphics.Bitmap;

import com.prilaren.jni.segment.SegmentHelper;
import com.prilaren.utils.EncryptShaderUtil;

public class SegmentModelManager {

    /**
     * Each lock guards its own model's flag and handle together, so creation, inference and
     * destruction of one model never overlap.
     */
    private static final Object skyLock = new Object();

    private static volatile boolean skyLoaded;
    private static volatile long skyModel = -1L;

    private static final Object dispersionLock = new Object();

    private static volatile boolean dispersionLoaded;
    private static volatile long dispersionModel = -1L;

    private static final Object waterflowLock = new Object();

    private static volatile boolean waterflowLoaded;
    private static volatile long waterflowModel = -1L;

    /**
     * Throws for sources over 320 pixels on either side; otherwise returns a new 320x320 mask
     * whatever the source size, or null when no handle is available.
     */
    public static Bitmap detectSky(Bitmap src, int[] rect) {
        if (src.getWidth() > 320 || src.getHeight() > 320) {
            throw new IllegalArgumentException("???");
        }

        synchronized (skyLock) {
            // The flag, not the handle, decides whether to init, so a handle left at -1 is not
            // retried until releaseSky clears the flag.
            if (!skyLoaded) {
                initSkyModel();
            }

            if (skyModel == -1L) {
                return null;
            }

            Bitmap mask = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            SegmentHelper.nativeApplySegModel2(skyModel, src, src.getWidth(), src.getHeight(), PixelFormat.PIXEL_RGBA.getValue(),
                    mask, mask.getWidth(), mask.getHeight(),
                    rect, true);

            return mask;
        }
    }

    /**
     * 初始化天空分割模型
     */
    private static void initSkyModel() {
        int modelType;

        byte[] bin;

        // Top-level devices get model type 202 and one asset; all others, including those below
        // mid level, get type 201 and a second asset.
        if (DeviceLevel.isTopLevel()) {
            modelType = 202;
            bin = EncryptShaderUtil.instance.getBinFromAsset("sky/bin/ce098a96d16beebd.dat");
        } else if (DeviceLevel.isMidLevel()) {
            modelType = 201;
            bin = EncryptShaderUtil.instance.getBinFromAsset("sky/bin/333df1658fc473cb.dat");
        } else {
            modelType = 201;
            bin = EncryptShaderUtil.instance.getBinFromAsset("sky/bin/333df1658fc473cb.dat");
        }

        skyModel = SegmentHelper.nativeCreateSegModel(modelType, bin);
        skyLoaded = true;
    }

    /**
     * Unlike the other two init methods, this one is public and creates the model through
     * nativeCreateSegModel2 with an extra argument of 640.
     */
    public static void initWaterflowModel() {
        byte[] bin = EncryptShaderUtil.instance.getBinFromAsset("waterflow/bin/0e1fd229f9cb87fd.dat");
        waterflowModel = SegmentHelper.nativeCreateSegModel2(201, bin, 640);
        waterflowLoaded = true;
    }

    /**
     * Does nothing when the output bitmap is null or recycled; otherwise the native call gets
     * outputPlaceholder and its own dimensions as the destination.
     */
    public static void applyDispersion(Bitmap inferenceInput, Bitmap outputPlaceholder) {
        if (outputPlaceholder == null || outputPlaceholder.isRecycled()) {
            return;
        }

        synchronized (dispersionLock) {
            if (!dispersionLoaded) {
                initDispersionModel();
            }

            if (dispersionModel == -1L) {
                return;
            }

            // Dispersion gets an empty int array where the sky and waterflow calls take the
            // caller's rect.
            SegmentHelper.nativeApplySegModel2(dispersionModel, inferenceInput, inferenceInput.getWidth(), inferenceInput.getHeight(), PixelFormat.PIXEL_RGBA.getValue(),
                    outputPlaceholder, outputPlaceholder.getWidth(), outputPlaceholder.getHeight(),
                    new int[0], true);
        }
    }

    private static void initDispersionModel() {
        dispersionModel = SegmentHelper.nativeCreateSegModel(201, EncryptShaderUtil.instance.getBinFromAsset("dispersion/bin/dce7c4d2c2491d49.dat"));

        dispersionLoaded = true;
    }

    public static void applyWaterflow(Bitmap inferenceInput, Bitmap outputPlaceholder, int[] rect) {
        if (outputPlaceholder == null || outputPlaceholder.isRecycled()) {
            return;
        }

        synchronized (waterflowLock) {
            if (!waterflowLoaded) {
                initWaterflowModel();
            }

            if (waterflowModel == -1L) {
                return;
            }

            SegmentHelper.nativeApplySegModel2(waterflowModel, inferenceInput, inferenceInput.getWidth(), inferenceInput.getHeight(), PixelFormat.PIXEL_RGBA.getValue(),
                    outputPlaceholder, outputPlaceholder.getWidth(), outputPlaceholder.getHeight(),
                    rect, true);
        }
    }

    /**
     * Resets the flag and the handle under the sky lock, so no inference on this handle is in
     * progress; does nothing when nothing is loaded.
     */
    public static void releaseSky() {
        synchronized (skyLock) {
            if (skyLoaded) {
                skyLoaded = false;
                SegmentHelper.nativeDestroySegModel(skyModel);
                skyModel = -1L;
            }
        }
    }

    public static void releaseDispersion() {
        synchronized (dispersionLock) {
            if (dispersionLoaded) {
                dispersionLoaded = false;
                SegmentHelper.nativeDestroySegModel(dispersionModel);
                dispersionModel = -1L;
            }
        }
    }

    public static void releaseWaterflow() {
        synchronized (waterflowLock) {
            if (waterflowLoaded) {
                waterflowLoaded = false;
                SegmentHelper.nativeDestroySegModel(waterflowModel);
                waterflowModel = -1L;
            }
        }
    }

}
