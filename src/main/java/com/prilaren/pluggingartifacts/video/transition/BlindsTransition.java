/*
 * Blinds transition with a fixed count, tilt and int type; its progress is eased sharply before it
 * reaches the base class.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

/**
 * 百叶窗过渡
 */
public class BlindsTransition extends TransitionBase {
    private int countLocation;
    private int tiltLocation;
    private int typeLocation;
    private float count = 0;
    private float tilt = 0;
    private int type = 0;

    public BlindsTransition(String gl_fs_image, float count, float tilt, int type) {
        super(gl_fs_image);
        this.count = count;
        this.tilt = tilt;
        this.type = type;
    }

    @Override
    public void setProgress(float progress) {
        // The smoothstep x²(3 − 2x) is applied four times. This keeps 0, 0.5 and 1 fixed but
        // flattens both ends: 0.25 → 0.156 → 0.066 → 0.012 → 0.00045, so almost all movement
        // happens near the midpoint. Out-of-range inputs are only clamped afterwards, in
        // TransitionBase.
        float once = progress * progress * (3f - progress * 2f);
        float twice = once * once * (3f - once * 2f);
        float thrice = twice * twice * (3f - twice * 2f);
        super.setProgress(thrice * thrice * (3f - thrice * 2f));
    }

    @Override
    protected void onInit() {
        super.onInit();
        countLocation = GLES20.glGetUniformLocation(program, "count");
        tiltLocation = GLES20.glGetUniformLocation(program, "tilt");
        typeLocation = GLES20.glGetUniformLocation(program, "type");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        GLES20.glUniform1f(countLocation, count);
        GLES20.glUniform1f(tiltLocation, tilt);
        GLES20.glUniform1i(typeLocation, type);
    }
}
