/*
 * Gives the two passes of a DualEffect per-pixel sampling steps: pass A gets a horizontal step of
 * its scale divided by width, and pass B a vertical step of its scale divided by height. The steps
 * are pushed again after onInit and after every onSizeChanged, each time after the superclass
 * call, so they use the programs and size that the parent has just set. Subclasses change the step
 * length by overriding the two scale getters.
 */
package com.prilaren.xefx.media.effect.dual;

import android.opengl.GLES20;
import com.prilaren.xefx.media.effect.EffectFilter;

public class TexelOffsetEffect extends DualEffect {

    public TexelOffsetEffect(String vertexShaderA, String fragmentShaderA, String vertexShaderB, String fragmentShaderB) {
        super(vertexShaderA, fragmentShaderA, vertexShaderB, fragmentShaderB);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Recomputed after each resize, because the steps are fractions of the current width and
        // height: a frame twice as wide needs half the horizontal step.
        updateTexelOffsets();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Runs after super.onInit because uniform locations are looked up from each filter's
        // program.
        updateTexelOffsets();
    }

    /**
     * Returns 1.0, which gives a step of exactly one texel; subclasses override it to sample
     * farther or nearer.
     */
    public float getSecondPassScale() {
        return 1.0f;
    }

    public float getFirstPassScale() {
        return 1.0f;
    }

    // first pass samples horizontally, second pass vertically
    protected void updateTexelOffsets() {
        float firstPassScale = getFirstPassScale();
        // Index 0 is pass A and index 1 is pass B, in the order DualEffect added them.
        EffectFilter firstPassFilter = filters.get(0);
        {
            int texelWidthOffsetLocation = GLES20.glGetUniformLocation(firstPassFilter.getProgram(), "texelWidthOffset");
            int texelHeightOffsetLocation = GLES20.glGetUniformLocation(firstPassFilter.getProgram(), "texelHeightOffset");
            // With width 720 and scale 1.0, texelWidthOffset is 1/720 ≈ 0.00139, and
            // texelHeightOffset 0 keeps the samples on one row.
            firstPassFilter.setFloatUniform(texelWidthOffsetLocation, firstPassScale / width);
            firstPassFilter.setFloatUniform(texelHeightOffsetLocation, 0.0f);
        }

        float verticalPassScale = getSecondPassScale();
        EffectFilter verticalPassFilter = filters.get(1);
        {
            int texelWidthOffsetLocation = GLES20.glGetUniformLocation(verticalPassFilter.getProgram(), "texelWidthOffset");
            int texelHeightOffsetLocation = GLES20.glGetUniformLocation(verticalPassFilter.getProgram(), "texelHeightOffset");
            verticalPassFilter.setFloatUniform(texelWidthOffsetLocation, 0.0f);
            // With height 1280 and scale 1.0, texelHeightOffset is 1/1280 ≈ 0.00078, while the
            // width offset of 0 keeps the samples in one column.
            verticalPassFilter.setFloatUniform(texelHeightOffsetLocation, verticalPassScale / height);
        }
    }
}
