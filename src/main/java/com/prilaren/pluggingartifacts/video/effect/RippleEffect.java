/*
 * Applies its shader with amount fixed at 0.16 and speed at 0.2.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;

public class RippleEffect extends GlFilter {
    private int amountLocation;
    private int speedLocation;

    public RippleEffect(String gl_fs_image) {
        super(gl_fs_image);
    }

    @Override
    protected void onInit() {
        super.onInit();
        amountLocation = GLES20.glGetUniformLocation(program, "amount");
        speedLocation = GLES20.glGetUniformLocation(program, "speed");
    }

    @Override
    protected void onSetUniforms() {
        // Runs after the base uniforms, so these two values are written on top of whatever
        // super.onSetUniforms sets each time.
        super.onSetUniforms();
        GLES20.glUniform1f(amountLocation, 0.16f);
        GLES20.glUniform1f(speedLocation, 0.2f);
    }
}
