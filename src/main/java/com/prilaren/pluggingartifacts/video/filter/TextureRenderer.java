/*
 * Draws one texture as a quad with a shader program loaded from raw resources, applying a texture
 * matrix and a vertex matrix. The constructor builds the program and release deletes it, so both
 * need a current GL context. draw leaves texture unit 0 and the program unbound when it returns.
 */
package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.ryzenrise.xefx.R;

public class TextureRenderer {
    /**
     * -1 marks that no program exists, so a second release does nothing.
     */
    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int textureLocation;

    public TextureRenderer() {
        // Shader sources are read from raw resources through EncryptShaderUtil instead of string
        // constants.
        String VERTEX_SHADER = EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_vs);
        String FRAGMENT_SHADER = EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_fs);
        int p = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        this.program = p;
        positionLocation = GLES20.glGetAttribLocation(p, "position");
        texCoordLocation = GLES20.glGetAttribLocation(p, "texCoord");
        texMatrixLocation = GLES20.glGetUniformLocation(p, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(p, "vertexMatrix");
        textureLocation = GLES20.glGetUniformLocation(p, "texture");
    }

    public void release() {
        if (program == -1) {
            return;
        }

        GLES20.glDeleteProgram(program);
        program = -1;
    }

    public void draw(float[] texMatrix, float[] vertexMatrix, int texture) {
        // Null matrices fall back to the shared identity matrix.
        if (texMatrix == null) {
            texMatrix = GlUtils.IDENTITY_MATRIX;
        }
        if (vertexMatrix == null) {
            vertexMatrix = GlUtils.IDENTITY_MATRIX;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 8 bytes is two floats, the same tight packing as a stride of 0.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtils.TEX_COORD_BUFFER);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Unbinds texture and program so later GL code does not inherit them.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
