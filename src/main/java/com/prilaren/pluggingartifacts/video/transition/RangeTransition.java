/*
 * Transition whose shader gets fixed float uniforms 'start' and 'duration', set by the constructor
 * and rewritten with the base uniforms.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

/**
 * 范围过渡
 */
public class RangeTransition extends TransitionBase {
    private int startLocation;
    private int durationLocation;
    private float start = 0;
    private float duration = 0;

    public RangeTransition(String gl_fs_image , float start, float duration) {
        super(gl_fs_image);
        this.start = start;
        this.duration = duration;
    }

    @Override
    protected void onInit() {
        super.onInit();
        startLocation = GLES20.glGetUniformLocation(program, "start");
        durationLocation = GLES20.glGetUniformLocation(program, "duration");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        // Both are plain floats with no range check.
        GLES20.glUniform1f(startLocation, start);
        GLES20.glUniform1f(durationLocation, duration);
    }
}
