package com.prilaren.xefx.media.shader.dispersion;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * The dispersion particles: the subject mask is sampled on a grid, and each covered cell at the
 * chosen density becomes one point sprite. Per point: position (2 floats), texture coordinate (2)
 * and 5 parameters (mask value, two random seeds, a random angle, the cell size), 36 bytes.
 * prepare and apply run on any thread; load and upload hand the points to GL on the GL thread.
 */
public class DispersionShaderCache {
    /** Grid cells across the longer side of the mask. */
    static final int GRID = 160;
    static final int FLOATS_PER_POINT = 9;

    public static FloatBuffer vertexData;
    public static int vertexBufferId;
    public static int stride = FLOATS_PER_POINT * 4;
    public static int vertexCount;

    private static Bitmap preparedMask;
    private static Bitmap preparedFor;
    /** The points last handed to the buffer at vertexBufferId. */
    private static FloatBuffer uploaded;

    /**
     * A feathered, thresholded copy of a segmentation mask: values at or below threshold become
     * transparent, and edges are softened over about featherRadius pixels.
     */
    public static Bitmap processMask(Bitmap mask, int featherRadius, int threshold, boolean recycle) {
        int w = mask.getWidth(), h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int v = maskValue(pixels[i]);
            pixels[i] = v > threshold ? Color.argb(v, v, v, v) : Color.TRANSPARENT;
        }
        Bitmap out = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (featherRadius > 1) {
            Bitmap small = Bitmap.createScaledBitmap(out, Math.max(1, w / featherRadius),
                    Math.max(1, h / featherRadius), true);
            Bitmap feathered = Bitmap.createScaledBitmap(small, w, h, true);
            small.recycle();
            out.recycle();
            out = feathered;
        }
        if (recycle && out != mask) {
            mask.recycle();
        }
        return out;
    }

    /**
     * Samples the mask on the grid once per mask bitmap; a later call with the same mask does
     * nothing.
     */
    public static synchronized void prepare(Bitmap src, Bitmap mask) {
        if (mask == null || mask.isRecycled() || mask == preparedFor) {
            return;
        }
        float scale = GRID / (float) Math.max(mask.getWidth(), mask.getHeight());
        preparedMask = Bitmap.createScaledBitmap(mask, Math.max(1, Math.round(mask.getWidth() * scale)),
                Math.max(1, Math.round(mask.getHeight() * scale)), true);
        preparedFor = mask;
    }

    /**
     * Builds the points: density 1 keeps every covered cell, 0.5 about every other. The random
     * values are seeded, so the same mask and density give the same points.
     */
    public static synchronized void apply(Bitmap src, Bitmap mask, float density) {
        prepare(src, mask);
        if (preparedMask == null) {
            return;
        }
        int w = preparedMask.getWidth(), h = preparedMask.getHeight();
        int[] pixels = new int[w * h];
        preparedMask.getPixels(pixels, 0, w, 0, 0, w, h);
        Random random = new Random(w * 31L + h);
        float[] points = new float[pixels.length * FLOATS_PER_POINT];
        int count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = maskValue(pixels[y * w + x]);
                float seed = random.nextFloat();
                if (v < 128 || seed >= density) {
                    continue;
                }
                float u = (x + 0.5f) / w, t = (y + 0.5f) / h;
                int o = count++ * FLOATS_PER_POINT;
                points[o] = u * 2 - 1;
                points[o + 1] = 1 - t * 2;
                points[o + 2] = u;
                points[o + 3] = t;
                points[o + 4] = v / 255f;
                points[o + 5] = seed;
                points[o + 6] = random.nextFloat();
                points[o + 7] = (float) (random.nextFloat() * Math.PI * 2);
                points[o + 8] = 1f / Math.max(w, h);
            }
        }
        FloatBuffer buffer = ByteBuffer.allocateDirect(count * FLOATS_PER_POINT * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(points, 0, count * FLOATS_PER_POINT).position(0);
        vertexData = buffer;
        vertexCount = count;
    }

    /**
     * Builds the points from the two masks and uploads them; GL thread only.
     */
    public static synchronized void load(Bitmap maskQuantity, Bitmap maskShape, float density) {
        apply(maskShape, maskQuantity, density);
        upload();
    }

    /**
     * Hands the points apply built last to the buffer, once per build; GL thread only. Returns the
     * points the buffer holds (null before the first build).
     */
    public static synchronized FloatBuffer upload() {
        if (vertexData == null || vertexData == uploaded) {
            return uploaded;
        }
        if (vertexBufferId == 0) {
            int[] ids = new int[1];
            GLES20.glGenBuffers(1, ids, 0);
            vertexBufferId = ids[0];
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.capacity() * 4, vertexData, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        uploaded = vertexData;
        return uploaded;
    }

    /**
     * Drops the sampled mask; the points already built stay.
     */
    public static synchronized void release() {
        if (preparedMask != null && preparedMask != preparedFor) {
            preparedMask.recycle();
        }
        preparedMask = null;
        preparedFor = null;
    }

    /** The lesser of a pixel's alpha and its grey level: opaque white is fully covered. */
    private static int maskValue(int pixel) {
        int grey = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
        return Math.min(Color.alpha(pixel), grey);
    }
}
