/*
 * Draws the dispersion particles as GL points while sampling two textures; each vertex carries a
 * position, a texture coordinate and five more floats split across the attributes aParams0 and
 * aParams1. setParams must run before draw, because it both supplies the uniform values and swaps
 * the base quad for the shared point buffer, whose size sets how many points are drawn. Depth
 * testing is switched on only for the point draw and is turned off again in disableAttributes.
 */
package com.prilaren.xefx.media.shader.dispersion;

import android.opengl.GLES20;

import com.prilaren.xefx.media.geometry.GlUtil;
import com.ryzenrise.xefx.R;

public class DispersionPointSpriteProgram extends ShaderProgram {

    private int[] pointAttribLocations;

    public DispersionPointSpriteProgram() {
        super(
                GlUtil.loadShaderFromRaw(R.raw.dispersion_pointsprite_cy_vs),
                GlUtil.loadShaderFromRaw(R.raw.dispersion_pointsprite_cy_fs)
        );
        program = GlUtil.createProgram(vertexSource, fragmentSource);

        // Looks up aParams0 and aParams1, the two attributes that carry the per-point extras
        // beyond position and texture coordinate.
        pointAttribLocations = new int[2];
        for (int i = 0; i < 2; ++i) {
            pointAttribLocations[i] = GLES20.glGetAttribLocation(program, "aParams" + i);
        }
    }

    public void draw(int textureNm, int clusterTexture, int w, int h) {
        clearScreen();

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

        GLES20.glUseProgram(program);
        GLES20.glUniform2f(channelResolutionLocation, w, h);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNm);
        GLES20.glUniform1i(inputTexture1Location, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, clusterTexture);
        GLES20.glUniform1i(inputTexture2Location, 1);

        // After setParams this binds the shared point buffer, so the attribute offsets set below
        // refer to that buffer's layout.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        bindAttributes();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glUniform1i(shapeTypeLocation, shapeType);

        GLES20.glUniform2f(anchorLocation, params[4], params[5]);

        GLES20.glUniform1f(pointSizeFactorLocation, pointSizeFactor);
        GLES20.glUniform1f(strengthLocation, params[1]);
        GLES20.glUniform1f(sizeLocation, params[2]);
        GLES20.glUniform1f(alphaLocation, params[3]);

        drawQuad();

        disableAttributes();
    }

    /**
     * Besides storing params, this switches the geometry to the shared point buffer, first handing
     * it the points the cache built last (GL thread). Until the first call, draw would render only
     * the 4 base corners as points.
     */
    @Override
    public void setParams(float[] params) {
        super.setParams(params);

        vertexData = DispersionShaderCache.upload();
        vertexBufferId = DispersionShaderCache.vertexBufferId;
        stride = DispersionShaderCache.stride;
        // A null buffer gives zero points, so draw then issues an empty point draw.
        vertexCount = vertexData == null ? 0 : vertexData.capacity() / DispersionShaderCache.FLOATS_PER_POINT;
    }

    @Override
    protected void drawQuad() {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertexCount);
    }

    @Override
    protected void disableAttributes() {
        // Turns off the depth test that drawQuad enabled, so GL work after this draw runs without
        // it.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        for (int i = 0; i < pointAttribLocations.length; ++i) {
            GLES20.glDisableVertexAttribArray(pointAttribLocations[i]);
        }

        super.disableAttributes();
    }

    @Override
    protected void bindAttributes() {
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, stride, 0);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, stride, 2 * 4);

        int sizeToGo = 5;
        int stride = 4 * 4; // Byte step between attribute blocks of up to 4 floats
        int loc = 16;         // Skip (vec2) position and texCoord
        // Trace: with sizeToGo at 5, aParams0 reads 4 floats at byte 16; with sizeToGo at 1,
        // aParams1 reads 1 float at byte 32. Each point therefore spans at least 9 floats (36
        // bytes).
        for (int i = 0; i < pointAttribLocations.length; ++i) {
            GLES20.glEnableVertexAttribArray(pointAttribLocations[i]);
            // The local stride only advances the offset; the per-vertex stride passed to GL is
            // this.stride, taken from the shared buffer.
            GLES20.glVertexAttribPointer(pointAttribLocations[i],
                    Math.min(4, sizeToGo),  // Read either all remaining data, or a maximum of 4 floats
                    GLES20.GL_FLOAT, false, this.stride, loc);
            loc += stride;
            sizeToGo -= 4;
        }
    }


}
