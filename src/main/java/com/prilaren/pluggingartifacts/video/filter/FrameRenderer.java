package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.GLES20;

/**
 * Copies a decoder's external OES frame into a 2D texture of the view's size, applying the
 * segment's vertex matrix and the SurfaceTexture's texture matrix.
 */
public class FrameRenderer {
    private final FrameDrawer drawer = new FrameDrawer(false, true);
    private final FrameBuffer frameBuffer = new FrameBuffer();
    private final float[] textureMatrix = GlUtils.createIdentityMatrix();
    private float[] vertexMatrix;
    private int width, height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVertexMatrix(float[] vertexMatrix) {
        this.vertexMatrix = vertexMatrix;
    }

    /** The live array that SurfaceTexture.getTransformMatrix fills. */
    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    /** Returns the 2D texture holding the frame. */
    public int drawToTexture(int oesTexture) {
        frameBuffer.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawer.draw(textureMatrix, vertexMatrix, oesTexture);
        frameBuffer.restoreFrameBuffer();
        return frameBuffer.getTexture();
    }

    public void release() {
        frameBuffer.release();
    }
}
