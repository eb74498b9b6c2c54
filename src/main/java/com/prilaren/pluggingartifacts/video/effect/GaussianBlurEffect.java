/*
 * Wraps the effect/GaussianBlur shader as a GlFilter pass with one float uniform that cannot
 * change after construction.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * Gaussian blur pass of BlurMirrorEffect; blurSize scales the sample spread.
 */
public class GaussianBlurEffect extends GlFilter {
    private final float blurSize;
    private int blurSizeLocation;

    public GaussianBlurEffect(float blurSize) {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/GaussianBlur"));
        this.blurSize = blurSize;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up once per program after super.onInit. A different blur size needs a fresh
        // instance, since blurSize is final.
        blurSizeLocation = GLES20.glGetUniformLocation(program, "blurSize");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        GLES20.glUniform1f(blurSizeLocation, blurSize);
    }
}
