/*
 * Shows a still Bitmap on a VideoSurfaceView by uploading it once as a texture and drawing it in
 * two passes on each frame. Constructing it registers it as the view's renderer. onContextCreated
 * then builds the TextureRenderer, the FrameBuffer and the texture on the render thread.
 * onDrawFrame draws the texture into the off-screen buffer at image size, then draws that buffer
 * to the screen at view size through mvpMatrix.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.prilaren.pluggingartifacts.video.filter.EffectRenderer;
import com.prilaren.pluggingartifacts.video.filter.FrameBuffer;
import com.prilaren.pluggingartifacts.video.filter.GlUtils;
import com.prilaren.xefx.util.TextureUtil;
import com.prilaren.pluggingartifacts.video.filter.TextureRenderer;

public class VideoFrameRenderer implements VideoSurfaceView.VideoRenderer {
    private VideoSurfaceView surfaceView;

    private TextureRenderer transition;
    private FrameBuffer frameBuffer;
    private int textureId = -1;

    private float[] mvpMatrix = new float[16];

    private Bitmap image;

    public VideoFrameRenderer(Bitmap image, VideoSurfaceView surfaceView) {
        this.image = image;
        this.surfaceView = surfaceView;
        this.surfaceView.setRenderer(this);

        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public void release() {
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (transition != null) {
            transition.release();
            transition = null;
        }
    }

    /**
     * A missing or recycled image skips the frame, and any other null, such as before
     * onContextCreated has built transition, ends it through the caught NullPointerException.
     */
    public void drawFrame(int textureId, int frameBufferWidth, int frameBufferHeight) {
        Log.e("videopaly", "draw:");
        try {
            if (frameBuffer == null || image == null || image.isRecycled()) {
                return;
            }
            // The first pass fills the image-sized buffer with the texture using the default
            // matrix; restoreFrameBuffer switches back before the second pass draws to the screen.
            frameBuffer.setSize(image.getWidth(), image.getHeight());
            GLES20.glViewport(0, 0, image.getWidth(), image.getHeight());
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            transition.draw(null, GlUtils.DEFAULT_MATRIX, textureId);
            frameBuffer.restoreFrameBuffer();

            GLES20.glViewport(0, 0, frameBufferWidth, frameBufferHeight);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            transition.draw(null, mvpMatrix, frameBuffer.getTexture());
        } catch (NullPointerException e) {

        }

    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        drawFrame(textureId, surfaceView.getWidth(), surfaceView.getHeight());
    }

    @Override
    public void onContextCreated(EffectRenderer eglCore) {
        if (transition != null) {
            return;
        }
        transition = new TextureRenderer();
        frameBuffer = new FrameBuffer();
        Bitmap newBitmap = null;
        // pad odd widths by one transparent column
        if (image.getWidth() % 2 == 1) {
            // Example: a 101-pixel-wide image becomes a 102-pixel bitmap with the image at x 0 and
            // column 101 left transparent.
            newBitmap = Bitmap.createBitmap(image.getWidth() + 1, image.getHeight(), Bitmap.Config.ARGB_8888);
            if (newBitmap != null) {
                Canvas newCanvas = new Canvas(newBitmap);
                newCanvas.drawARGB(0, 0, 0, 0);
                newCanvas.drawBitmap(image, 0, 0, null);
            }
        }
        textureId = TextureUtil.loadTexture(newBitmap == null ? image : newBitmap, false);
    }

    /**
     * Returns the live array, so a caller's changes apply on the next frame.
     */
    public float[] getMvpMatrix() {
        return mvpMatrix;
    }
}
