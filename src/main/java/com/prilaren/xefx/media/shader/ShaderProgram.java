package com.prilaren.xefx.media.shader;

import static android.opengl.GLES20.*;

import android.opengl.GLES11Ext;

import com.prilaren.xefx.media.geometry.GlUtil;

import java.nio.FloatBuffer;

/**
 * A program built from two hidden shader assets, folder + name, read through
 * EncryptShaderUtil. A missing asset leaves program 0, which draws nothing. Draws are full-screen
 * quads with attributes aPosition and aTexCoord.
 */
public class ShaderProgram {
    public static final String FOLDER = "shader/";

    protected int program;
    private int quadPosition;
    private int quadTexCoord;

    public ShaderProgram(String vertexName, String fragmentName, String folder) {
        String vs = GlUtil.loadShaderSource(folder + vertexName, true);
        String fs = GlUtil.loadShaderSource(folder + fragmentName, true);
        program = vs == null || fs == null ? 0 : GlUtil.createProgram(vs, fs);
        quadPosition = glGetAttribLocation(program, "aPosition");
        quadTexCoord = glGetAttribLocation(program, "aTexCoord");
    }

    protected void use() {
        glUseProgram(program);
    }

    /**
     * Binds texture on the given unit to the named sampler; -1 binds nothing.
     */
    protected void bindTexture(int unit, int texture, boolean oes, String sampler) {
        if (texture == -1) {
            return;
        }
        glActiveTexture(GL_TEXTURE0 + unit);
        glBindTexture(oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GL_TEXTURE_2D, texture);
        glUniform1i(glGetUniformLocation(program, sampler), unit);
    }

    protected void setFloat(String name, float value) {
        glUniform1f(glGetUniformLocation(program, name), value);
    }

    protected void setVec2(String name, float x, float y) {
        glUniform2f(glGetUniformLocation(program, name), x, y);
    }

    protected void setInt(String name, int value) {
        glUniform1i(glGetUniformLocation(program, name), value);
    }

    /** Null leaves the uniform as it is. */
    protected void setMatrix(String name, float[] matrix) {
        if (matrix != null) {
            glUniformMatrix4fv(glGetUniformLocation(program, name), 1, false, matrix, 0);
        }
    }

    /** A parameter array as float uniforms name0, name1, ...; null sets none. */
    protected void setParams(String name, float[] params) {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            setFloat(name + i, params[i]);
        }
    }

    /**
     * Clears to transparent and draws the quad; null buffers take the full-screen ones.
     */
    protected void drawQuad(FloatBuffer vertices, FloatBuffer texCoords) {
        glVertexAttribPointer(quadPosition, 2, GL_FLOAT, false, 0, vertices != null ? vertices : GlUtil.VERTEX_BUFFER);
        glEnableVertexAttribArray(quadPosition);
        glVertexAttribPointer(quadTexCoord, 2, GL_FLOAT, false, 0, texCoords != null ? texCoords : GlUtil.TEXTURE_BUFFER);
        glEnableVertexAttribArray(quadTexCoord);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        glDisableVertexAttribArray(quadPosition);
        glDisableVertexAttribArray(quadTexCoord);
        glBindTexture(GL_TEXTURE_2D, 0);
        glUseProgram(0);
    }

    public void release() {
        if (program > 0) {
            glDeleteProgram(program);
        }
        program = -1;
    }
}
