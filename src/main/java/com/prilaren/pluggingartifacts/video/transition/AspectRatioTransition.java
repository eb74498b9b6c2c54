/*
 * Transition that keeps the shader's 'ratio' uniform equal to width / height and sends an int
 * 'type' alongside it.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

/**
 * 宽高比过渡
 */
public class AspectRatioTransition extends TransitionBase {
    private float ratio = 1f;
    /**
     * Stays 0; no member in this class changes it.
     */
    private int type = 0;
    private int ratioLocation;
    private int typeLocation;

    public AspectRatioTransition(String gl_fs_image) {
        super(gl_fs_image);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // A size of 1920×1080 gives 1.7778. A height of 0 yields Infinity, or NaN when width is 0
        // too.
        setRatio(width * 1f / height);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        setFloat(ratioLocation, ratio);
    }

    @Override
    protected void onInit() {
        super.onInit();
        ratioLocation = GLES20.glGetUniformLocation(program, "ratio");
        typeLocation = GLES20.glGetUniformLocation(program, "type");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        GLES20.glUniform1f(ratioLocation, ratio);
        GLES20.glUniform1i(typeLocation, type);
    }
}
