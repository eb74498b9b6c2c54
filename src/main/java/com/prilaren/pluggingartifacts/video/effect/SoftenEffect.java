/*
 * Sends its shader one constant uniform, amount 0.048.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;

public class SoftenEffect extends GlFilter {
    private int amountLocation;

    public SoftenEffect(String gl_fs_image) {
        super(gl_fs_image);
    }

    @Override
    protected void onInit() {
        super.onInit();
        amountLocation = GLES20.glGetUniformLocation(program, "amount");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        // Written after the base uniforms on each call; a shader without 'amount' gets location
        // -1, which GL ignores.
        GLES20.glUniform1f(amountLocation, 0.048f);
    }
}
