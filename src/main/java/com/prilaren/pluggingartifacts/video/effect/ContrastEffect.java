/*
 * Wraps the effect/Contrast shader asset as one GlFilter pass. Its single float uniform, contrast,
 * is fixed at construction and uploaded on each draw.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * Contrast pass of BlurMirrorEffect.
 */
public class ContrastEffect extends GlFilter {
    private final float contrast;
    private int contrastLocation;

    public ContrastEffect(float contrast) {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/Contrast"));
        this.contrast = contrast;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Runs after super.onInit so program already exists; a name the shader lacks yields -1,
        // which GL uniform uploads silently ignore.
        contrastLocation = GLES20.glGetUniformLocation(program, "contrast");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        GLES20.glUniform1f(contrastLocation, contrast);
    }
}
