package com.prilaren.xefx.media.effect.layer.overlay;

import android.opengl.GLES20;

import com.prilaren.xefx.media.effect.layer.base.Effect;

/**
 * The dazzling light overlay at a fixed intensity.
 */
public class DazzlingOverlay extends Effect {
    private final float intensity;

    public DazzlingOverlay(float intensity) {
        super("dazzling_fs");
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        setFloatUniform(GLES20.glGetUniformLocation(program, "intensity"), intensity);
    }
}
