/*
 * Fades between textures with a caller-supplied shader, passing an integer type uniform and easing
 * progress before it is stored.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

public class ExpFade extends TransitionBase {
    private int type = 0;

    private int typeLocation;

    public ExpFade(String fragmentShader, int type) {
        super(fragmentShader);
        this.type = type;
    }

    @Override
    public void setProgress(float progress) {
        // smoothstep, then an exponential ease normalised to [0, 1]
        progress = (float) ((float) (1 - Math.exp(-4.5f * Math.pow(progress * progress * (3 - 2 * progress), 1.6f))) / (1 - Math.exp(-4.5f)));
        // Example: 0.5 smoothsteps to 0.5, which raised to 1.6 gives about 0.33, and (1 - e^-1.48)
        // / (1 - e^-4.5) gives about 0.78; 0 and 1 stay 0 and 1.
        super.setProgress(progress);
    }

    @Override
    protected void onInit() {
        super.onInit();

        typeLocation = GLES20.glGetUniformLocation(program, "type");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();

        GLES20.glUniform1i(typeLocation, type);
    }
}
