/*
 * Draws its shader with constant uniforms amount 0.4 and offset 0.5.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;

public class OffsetEffect extends GlFilter {
    private int amountLocation;
    private int offsetLocation;

    public OffsetEffect(String gl_fs_image) {
        super(gl_fs_image);
    }

    @Override
    protected void onInit() {
        // The lookups use program, so they must follow the base init; a name the shader lacks
        // gives -1, and GL ignores glUniform calls at -1.
        super.onInit();
        amountLocation = GLES20.glGetUniformLocation(program, "amount");
        offsetLocation = GLES20.glGetUniformLocation(program, "offset");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        GLES20.glUniform1f(amountLocation, 0.4f);
        GLES20.glUniform1f(offsetLocation, 0.5f);
    }
}
