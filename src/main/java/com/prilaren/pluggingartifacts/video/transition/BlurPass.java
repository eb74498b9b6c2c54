/*
 * Loads transitions/Blur.glsl into a TransitionBase and exposes its blurRadius uniform through a
 * setter.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;

/**
 * RotateTransition's first pass: mixes both inputs by progress, blurred by blurRadius.
 */
public class BlurPass extends TransitionBase {
    private int blurRadiusLocation;

    public BlurPass() {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("transitions/Blur.glsl"));
    }

    @Override
    protected void onInit() {
        super.onInit();
        blurRadiusLocation = GLES20.glGetUniformLocation(program, "blurRadius");
    }

    public void setBlurRadius(float blurRadius) {
        // Uses the location found in onInit, so call this only after init has run.
        setFloat(blurRadiusLocation, blurRadius);
    }
}
