/*
 * Drives a flicker shader: the 'update' uniform alternates between 1 and 0 on each setTime call,
 * 'div' is fixed at 4.0 and 'input2' at 0.
 */
package com.prilaren.pluggingartifacts.video.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;

public class FlickerEffect extends GlFilter {
    private int updateLocation;
    private int input2Location;
    private int frameCounter = 0;
    private int divLocation;

    public FlickerEffect(String gl_fs_image) {
        super(gl_fs_image);
    }

    @Override
    public void setTime(float time) {
        super.setTime(time);
        // The parity of the post-incremented counter decides: after a reset the first call gives 1
        // and the second gives 0. On overflow, odd MAX_VALUE wraps to even MIN_VALUE, so the
        // alternation continues.
        float update = ((frameCounter++) % 2 == 0) ? 1f : 0f;
        setFloat(updateLocation, update);
    }

    @Override
    protected void onInit() {
        super.onInit();
        divLocation = GLES20.glGetUniformLocation(program, "div");
        updateLocation = GLES20.glGetUniformLocation(program, "update");
        input2Location = GLES20.glGetUniformLocation(program, "input2");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        GLES20.glUniform1f(divLocation, 4.0f);
        GLES20.glUniform1f(updateLocation, 1f);
        GLES20.glUniform1f(input2Location, 0f);
        // Reset so the next setTime starts at 1, matching the update value just uploaded.
        frameCounter = 0;
    }
}
