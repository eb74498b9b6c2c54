/*
 * Composites a color texture (unit 0) with a shape texture (unit 1) in one full-screen quad pass,
 * taking anchor and alpha from the params array, so setParams must run before draw.
 */
package com.prilaren.xefx.media.shader.dispersion;

import android.opengl.GLES20;

import com.prilaren.xefx.media.geometry.GlUtil;
import com.ryzenrise.xefx.R;

public class DispersionFinalProgram extends ShaderProgram {

    public DispersionFinalProgram() {
        super(GlUtil.loadShaderFromRaw(R.raw.dispersion_base_vs), GlUtil.loadShaderFromRaw(R.raw.dispersion_final_fs));
    }

    public void draw(int colorTexture, int shapeTexture, int w, int h) {
        clearScreen();

        // Blending is on but with factors ONE and ZERO, so each fragment simply replaces what the
        // target held.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
        GLES20.glUseProgram(program);
        GLES20.glUniform2f(channelResolutionLocation, w, h);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorTexture);
        GLES20.glUniform1i(inputTexture1Location, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shapeTexture);
        GLES20.glUniform1i(inputTexture2Location, 1);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        bindAttributes();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glUniform1i(shapeTypeLocation, shapeType);
        // params[4] and params[5] are the anchor, which the renderer has already mapped into clip
        // range.
        GLES20.glUniform2f(anchorLocation, params[4], params[5]);
        GLES20.glUniform1f(pointSizeFactorLocation, pointSizeFactor);
        GLES20.glUniform1f(alphaLocation, params[3]);  // 此处修改透明度

        drawQuad();
        disableAttributes();
    }

}
