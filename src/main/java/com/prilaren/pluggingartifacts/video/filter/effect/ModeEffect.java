/*
 * Wraps effect/Mode as a GlFilter pass whose integer uniform, mode, is set at construction and
 * sent on every draw.
 */
package com.prilaren.pluggingartifacts.video.filter.effect;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.filter.GlFilter;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * Blend-mode pass that follows a group's shader; mode picks the blend (1 dazzling, 2 trippy).
 */
public class ModeEffect extends GlFilter {
    private final int mode;
    private int modeLocation;

    public ModeEffect(int mode) {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/Mode"));
        this.mode = mode;
    }

    @Override
    protected void onInit() {
        super.onInit();
        modeLocation = GLES20.glGetUniformLocation(program, "mode");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
        // Uses glUniform1i, so the shader must declare mode as an int; a uniform declared as float
        // would not receive this value.
        GLES20.glUniform1i(modeLocation, mode);
    }
}
