/*
 * Loads the effect/Flip shader as a GlFilter pass and feeds its barCount uniform a constant chosen
 * when the pass is built.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * FlipEffect's pass: the current frame with the previous output as the second input.
 */
public class FlipPass extends GlFilter {
    private final float barCount;
    private int barCountLocation;

    public FlipPass(float barCount) {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/Flip"));
        this.barCount = barCount;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Resolved once, after the parent's onInit has set program; a name the shader lacks gives
        // -1, and uploads to -1 do nothing.
        barCountLocation = GLES20.glGetUniformLocation(program, "barCount");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        GLES20.glUniform1f(barCountLocation, barCount);
    }
}
