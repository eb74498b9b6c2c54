package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.prilaren.xefx.media.geometry.GlUtil;

import java.nio.FloatBuffer;

/**
 * The template player's names for the media engine's GL helpers (quad buffers, matrices,
 * programs, textures), plus the few it alone uses.
 */
public class GlUtils extends GlUtil {
    /** Flips y, for bitmaps uploaded top row first. */
    public static final float[] DEFAULT_MATRIX = createIdentityMatrix();

    static {
        Matrix.scaleM(DEFAULT_MATRIX, 0, 1f, -1f, 1f);
    }

    public static final FloatBuffer TEX_COORD_BUFFER = TEXTURE_BUFFER;
    public static final FloatBuffer TEXTURE_COORD_BUFFER = TEXTURE_BUFFER;

    /** A plain 2D texture with linear filtering and edge clamping. */
    public static int createTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return tex[0];
    }
}
