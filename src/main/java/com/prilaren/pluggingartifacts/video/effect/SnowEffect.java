/*
 * Feeds a snow shader three constant floats, count 8.0, offset 0.35 and speedV 0.2, each time
 * uniforms are set.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;

public class SnowEffect extends GlFilter {
    private int countLocation;
    private int offsetLocation;
    private int speedVLocation;

    public SnowEffect(String gl_fs_image) {
        super(gl_fs_image);
    }

    @Override
    protected void onInit() {
        super.onInit();
        countLocation = GLES20.glGetUniformLocation(program, "count");
        offsetLocation = GLES20.glGetUniformLocation(program, "offset");
        speedVLocation = GLES20.glGetUniformLocation(program, "speedV");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        // count goes through glUniform1f, so the shader must declare it as float; an int
        // declaration makes the call fail with GL_INVALID_OPERATION and does not convert.
        GLES20.glUniform1f(countLocation, 8.0f);
        GLES20.glUniform1f(offsetLocation, 0.35f);
        GLES20.glUniform1f(speedVLocation, 0.2f);
    }
}
