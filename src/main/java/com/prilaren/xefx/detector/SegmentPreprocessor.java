/*
 * Runs the waterflow model on a source bitmap scaled to 640x640, writing into a reused 640x640
 * static buffer. It then scales the mask and the reported box back to the source size and returns
 * a fresh mutable copy. releaseCache frees the buffer and the model, and the next call allocates
 * the buffer again.
 */
package com.prilaren.xefx.detector;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.prilaren.xefx.core.SegmentModelManager;
import com.prilaren.xefx.util.BitmapUtils;

public class SegmentPreprocessor {

    /** 缓存的位图 */
    private static Bitmap cachedBitmap;

    public static Bitmap segmentAndScale(Bitmap src, @Nullable Rect rect) {
        try {
            int width = src.getWidth();
            int height = src.getHeight();

            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                cachedBitmap = Bitmap.createBitmap(640, 640,
                        Bitmap.Config.ARGB_8888);
            }

            // 读取图片，缩放到指定尺寸，给到分割模型
            Bitmap inferenceInput = BitmapUtils.scaleBitmap(src, 640,
                    640,
                    false);
            // Read back after the call as left, top, width and height.
            int[] resultRect = new int[4];

            SegmentModelManager.applyWaterflow(inferenceInput, cachedBitmap, resultRect);

            // With a null rect a local Rect holds the box, so the caller gets no box back.
            if (rect == null) {
                rect = new Rect();
            }
            rect.left = resultRect[0];
            rect.top = resultRect[1];
            rect.right = resultRect[0] + resultRect[2];
            rect.bottom = resultRect[1] + resultRect[3];

            int bmpWidth = cachedBitmap.getWidth();
            int bmpHeight = cachedBitmap.getHeight();

            // Example: a 1280x960 source gives ratios 2.0 and 1.5, so the 640x640 mask is scaled
            // to 1280x960 and a box corner at 100,100 maps to 200,150.
            float ratioX = (float) width / bmpWidth;
            float ratioY = (float) height / bmpHeight;
            Bitmap result = cachedBitmap;
            if (bmpWidth != width || bmpHeight != height) {
                Matrix matrix = new Matrix();
                matrix.postScale(ratioX, ratioY);

                // The cache keeps the 640x640 buffer; the source-sized result is returned as a copy.
                result = Bitmap.createBitmap(cachedBitmap, 0, 0,
                        cachedBitmap.getWidth(),
                        cachedBitmap.getHeight(),
                        matrix, true);

                // 按原图尺寸换算矩形坐标
                rect.left = (int) (rect.left * width / (float) bmpWidth);
                rect.top = (int) (rect.top * height / (float) bmpHeight);
                rect.right = (int) (width * rect.right / (float) bmpWidth);
                rect.bottom = (int) (height * rect.bottom / (float) bmpHeight);
            }

            // The copy is returned so the cache can be reused on the next call; the scaled
            // intermediate is recycled, but the cache itself never is here.
            Bitmap output = result.copy(Bitmap.Config.ARGB_8888, true);
            if (result != cachedBitmap) {
                result.recycle();
            }
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void releaseCache() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }

        SegmentModelManager.releaseWaterflow();
    }

}
