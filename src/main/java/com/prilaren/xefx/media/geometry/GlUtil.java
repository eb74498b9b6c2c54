package com.prilaren.xefx.media.geometry;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.b.a.gl.ShaderUtils;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the media engine: the full-screen quad, matrices, textures, programs, captures.
 * Calls that touch GL must run on a thread with a current context.
 */
public class GlUtil {
    public static final float[] IDENTITY_MATRIX = createIdentityMatrix();
    /** Flips texture coordinates vertically: t becomes 1 - t. */
    public static final float[] FLIP_Y_MATRIX = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
    /** Leaves positions as they are; the pass shader's vertex matrix. */
    public static final float[] INSET_MATRIX = createIdentityMatrix();
    /** Triangle strip over clip space, matching TEXTURE_BUFFER corner for corner. */
    public static final FloatBuffer VERTEX_BUFFER = createFloatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    public static final FloatBuffer TEXTURE_BUFFER = createFloatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    public static float[] createIdentityMatrix() {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        return m;
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Texture coordinates cropped by cropX and cropY (the shares cut away), half on each side:
     * 0.1 gives 0.05..0.95.
     */
    public static FloatBuffer createQuadBuffer(float cropX, float cropY) {
        return createQuadBuffer(cropX, cropY, false);
    }

    /**
     * Like createQuadBuffer(cropX, cropY), turned upside down when flip is set.
     */
    public static FloatBuffer createQuadBuffer(float cropX, float cropY, boolean flip) {
        float l = cropX / 2, r = 1 - cropX / 2;
        float b = cropY / 2, t = 1 - cropY / 2;
        if (flip) {
            float tmp = b;
            b = t;
            t = tmp;
        }
        return createFloatBuffer(new float[]{l, b, r, b, l, t, r, t});
    }

    public static int createOesTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Ids of -1 or 0 name no texture and are skipped.
     */
    public static void deleteTexture(int textureId) {
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /**
     * -1 for a missing or recycled bitmap.
     */
    public static int loadTexture(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int texture = ShaderUtils.loadTexture(bitmap);
        if (recycle) {
            bitmap.recycle();
        }
        return texture;
    }

    /**
     * Loads bitmap as a new texture in place of oldTexture, which is deleted.
     */
    public static int loadTexture(Bitmap bitmap, int oldTexture, boolean recycle) {
        deleteTexture(oldTexture);
        return loadTexture(bitmap, recycle);
    }

    public static int loadTexture(Bitmap bitmap) {
        return loadTexture(bitmap, false);
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        return ShaderUtils.createProgram(vertexSource, fragmentSource);
    }

    public static String loadShaderFromRaw(int rawId) {
        try (InputStream in = App.context.getResources().openRawResource(rawId)) {
            return readText(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An asset's shader text; a hidden one goes through EncryptShaderUtil.
     */
    public static String loadShaderSource(String assetPath, boolean hidden) {
        if (hidden) {
            return EncryptShaderUtil.instance.getShaderStringFromAsset(assetPath);
        }
        try (InputStream in = App.context.getAssets().open(assetPath)) {
            return readText(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The bound framebuffer as a bitmap, rows turned so the bitmap is upright.
     */
    public static Bitmap captureFrame(int width, int height) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        flip.postScale(1, -1);
        Bitmap bitmap = Bitmap.createBitmap(raw, 0, 0, width, height, flip, false);
        if (bitmap != raw) {
            raw.recycle();
        }
        return bitmap;
    }

    /**
     * Like captureFrame; withDepth names a framebuffer with a depth attachment, which reads alike.
     */
    public static Bitmap captureBitmap(int width, int height, boolean withDepth) {
        return captureFrame(width, height);
    }
}
