/*
 * Feeds each output back as the second input of the next frame. FlipPass draws the current frame
 * together with the previous result into feedbackBuffer. That buffer's texture is returned and
 * kept in lastTexture. FlipPass is built with 0.8 by default or with the given barCount. Size
 * changes reach both FlipPass and the plain GlFilter.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.FrameBuffer;
import com.prilaren.pluggingartifacts.video.filter.GlFilter;

public class FlipEffect extends GlFilter {
    private FlipPass pass;
    private GlFilter filter;
    private FrameBuffer feedbackBuffer;
    /**
     * Stays -1 until the first render, so the first pass is handed -1 as its second texture.
     */
    private int lastTexture = -1;

    public FlipEffect() {
        filter = new GlFilter();
        this.pass = new FlipPass(0.8f);
    }

    public FlipEffect(float barCount) {
        filter = new GlFilter();
        this.pass = new FlipPass(barCount);
    }

    @Override
    public int renderToTexture(int textureId) {
        if (feedbackBuffer == null) {
            feedbackBuffer = new FrameBuffer();
        }
        feedbackBuffer.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);

        // Must come before pass.draw so the pass reads the previous frame's result rather than the
        // current one.
        pass.setTextureId(lastTexture);
        pass.draw(textureId);

        feedbackBuffer.restoreFrameBuffer();
        lastTexture = feedbackBuffer.getTexture();

        // Returns the pass result held in feedbackBuffer, not a draw of this filter's own program.
        return lastTexture;
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        filter.setSize(width, height);
        pass.setSize(width, height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (feedbackBuffer != null) {
            feedbackBuffer.release();
            feedbackBuffer = null;
        }
        if (filter != null) {
            filter.destroy();
        }
        if (pass != null) {
            pass.destroy();
        }
    }
}
