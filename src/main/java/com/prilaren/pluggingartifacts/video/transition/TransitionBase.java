/*
 * Base for two-input transitions. Callers set progress, which is clamped and written to the
 * shader's 'progress' uniform. They then render with the outgoing texture as the primary input and
 * the incoming one as the second texture. renderTo only issues the draw.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;

public class TransitionBase extends GlFilter {

    private float progress;
    private int progressLocation;

    public TransitionBase() {
    }

    public TransitionBase(String gl_fs_image) {
        super(gl_fs_image);
    }

    public TransitionBase(String vshader, String fshader) {
        super(vshader, fshader);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The upper bound sits just below 1, so a shader that uses fract(progress), as
        // SwitchTransition does, never sees 1.0 wrap to 0. An input of 1.0 becomes 0.999999 and
        // −0.2 becomes 0. NaN fails both tests and is stored as is.
        if (progress < 0f) {
            this.progress = 0f;
        } else if (progress > (1f - 1e-6f)) {
            this.progress = 1f - 1e-6f;
        }
        setFloat(progressLocation, this.progress);
    }

    /**
     * nextTextureId is set as the second input and textureId is the primary. Returns the rendered
     * output texture.
     */
    public int renderTexture(int textureId, int nextTextureId) {
        setTextureId(nextTextureId);
        return super.renderToTexture(textureId);
    }

    @Override
    protected void onInit() {
        super.onInit();
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
    }

    /**
     * Unlike renderTexture, this returns no texture; the caller owns whatever target is bound and
     * reads the result from there.
     */
    public void renderTo(int textureId, int nextTextureId) {
        setTextureId(nextTextureId);
        super.draw(textureId);
    }
}
