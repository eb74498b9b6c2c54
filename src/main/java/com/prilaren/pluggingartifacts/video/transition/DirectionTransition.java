/*
 * Two-texture transition whose shader also receives an int 'vertical' fixed at construction.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

/**
 * 方向过渡
 */
public class DirectionTransition extends TransitionBase {
    private int verticalLocation;
    private int vertical = 0;

    public DirectionTransition(String gl_fs_image, int vertical) {
        super(gl_fs_image);
        this.vertical = vertical;
    }

    @Override
    protected void onInit() {
        super.onInit();
        verticalLocation = GLES20.glGetUniformLocation(program, "vertical");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        // Sent with glUniform1i, so it fits an int or bool uniform; any value is passed through
        // unchecked.
        GLES20.glUniform1i(verticalLocation, vertical);
    }
}
