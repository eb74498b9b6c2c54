/*
 * Sends two constant float uniforms to its shader, both looked up by name once the program exists.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;

/**
 * Fixed amount 0.005 and position 0.3. positionUniformLocation holds the uniform named "position".
 */
public class ShiftEffect extends GlFilter {
    private int amountLocation;
    private int positionUniformLocation;

    public ShiftEffect(String gl_fs_image) {
        super(gl_fs_image);
    }

    @Override
    protected void onInit() {
        // Must follow super.onInit, because the lookups read program.
        super.onInit();
        amountLocation = GLES20.glGetUniformLocation(program, "amount");
        positionUniformLocation = GLES20.glGetUniformLocation(program, "position");
    }

    @Override
    protected void onSetUniforms() {
        // Values are re-sent on every call rather than cached, so they hold even if another user
        // of the program overwrites them between draws.
        super.onSetUniforms();
        GLES20.glUniform1f(amountLocation, 0.005f);
        GLES20.glUniform1f(positionUniformLocation, 0.3f);
    }
}
