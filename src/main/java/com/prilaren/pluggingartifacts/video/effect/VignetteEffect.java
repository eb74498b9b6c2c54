/*
 * Sends its shader three constant floats, amount 0.98, size 4.23 and darkness 0.67, each time the
 * base sets uniforms.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;

public class VignetteEffect extends GlFilter {
    private int amountLocation;
    private int sizeLocation;
    private int darknessLocation;

    public VignetteEffect(String gl_fs_image) {
        super(gl_fs_image);
    }

    @Override
    protected void onInit() {
        // All three lookups depend on program, which is why they follow super.onInit; a missing
        // name yields -1 and its later upload is ignored.
        super.onInit();
        amountLocation = GLES20.glGetUniformLocation(program, "amount");
        sizeLocation = GLES20.glGetUniformLocation(program, "size");
        darknessLocation = GLES20.glGetUniformLocation(program, "darkness");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        GLES20.glUniform1f(amountLocation, 0.98f);
        GLES20.glUniform1f(sizeLocation, 4.23f);
        GLES20.glUniform1f(darknessLocation, 0.67f);
    }
}
