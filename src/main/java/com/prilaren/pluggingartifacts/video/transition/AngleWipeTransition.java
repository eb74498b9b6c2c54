/*
 * Two-texture transition with a fixed float angle and an int direction. Both are captured by the
 * constructor and uploaded together with the base uniforms whenever those are set.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

/**
 * 角度过渡
 */
public class AngleWipeTransition extends TransitionBase {
    private int angleLocation;
    private int directionLocation;
    private float angle = 0;
    private int direction = 0;

    public AngleWipeTransition(String gl_fs_image , float angle, int direction) {
        super(gl_fs_image);
        this.angle = angle;
        this.direction = direction;
    }

    @Override
    protected void onInit() {
        super.onInit();
        angleLocation = GLES20.glGetUniformLocation(program, "angle");
        directionLocation = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        GLES20.glUniform1f(angleLocation, angle);
        // Uses the integer setter, so the shader must declare direction as int or bool; a float
        // declaration makes the call fail with GL_INVALID_OPERATION.
        GLES20.glUniform1i(directionLocation, direction);
    }
}
