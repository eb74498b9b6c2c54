/*
 * Shader pass loaded from an asset that adds a settable 'texelOffset' vec2 to the progress and
 * two-texture inputs of TransitionBase.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;

public class HyperTranslationPass extends TransitionBase {
    private int angleLocation;
    private int texelOffsetLocation;

    public HyperTranslationPass() {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("transitions/HyperTranslation.glsl"));
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
    }

    /**
     * Reads the first two floats as a vec2; HyperTranslationTransition passes components that are
     * each −1, 0 or 1.
     */
    public void setTexelOffset(float[] texelOffset) {
        setFloatVec2(texelOffsetLocation, texelOffset);
    }

    @Override
    protected void onInit() {
        super.onInit();
        angleLocation = GLES20.glGetUniformLocation(program, "angle");
        texelOffsetLocation = GLES20.glGetUniformLocation(program, "texelOffset");
    }

    @Override
    protected void onSetUniforms() {
        super.onSetUniforms();
    }
}
