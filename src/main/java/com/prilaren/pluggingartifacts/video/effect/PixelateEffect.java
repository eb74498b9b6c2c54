/*
 * Loads effect/Pixelate into a GlFilter pass and uploads a constant pixelSize float uniform each
 * time the parent sets uniforms.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * Pixelate pass of BlurMirrorEffect; pixelSize is the cell size in pixels.
 */
public class PixelateEffect extends GlFilter {
    private final float pixelSize;
    private int pixelSizeLocation;

    public PixelateEffect(float pixelSize) {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/Pixelate"));
        this.pixelSize = pixelSize;
    }

    @Override
    protected void onInit() {
        super.onInit();
        pixelSizeLocation = GLES20.glGetUniformLocation(program, "pixelSize");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        // Sent after the parent's uniforms. For a new cell size build a new pass, since pixelSize
        // is final.
        GLES20.glUniform1f(pixelSizeLocation, pixelSize);
    }
}
