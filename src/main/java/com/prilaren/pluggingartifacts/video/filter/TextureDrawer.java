/*
 * Draws an external OES texture from unit 0 onto a four-vertex triangle strip using a fixed shader
 * pair, applying a texture matrix and a vertex matrix. Afterwards it resets the attribute, texture
 * and program bindings. The constructor compiles the program and caches the locations, so it must
 * run with a GL context current. release() deletes the program once.
 */
package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.ryzenrise.xefx.R;

public class TextureDrawer {
    // OpenGL程序对象
    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int textureLocation;

    public TextureDrawer() {
        // 创建并编译OpenGL程序对象
        program = GlUtils.createProgram(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_vs), EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_oes_fs));
        // There is no try/catch here, unlike FrameDrawer, so an exception from
        // GlUtils.createProgram propagates out of the constructor.
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
    }

    public void release() {
        if (program == -1)
            return;
        // 删除OpenGL程序对象
        GLES20.glDeleteProgram(program);
        // Resetting to -1 makes a second release() return early instead of deleting the program
        // again.
        program = -1;
    }

    public void draw(final float[] textureMatrix, final float[] vertexMatrix, final int textureId) {
        // Null matrices become identity. Both attribute pointers below use a stride of 8 bytes,
        // two 4-byte floats per x,y pair, and read from the shared vertex and texture-coordinate
        // buffers.
        float[] textureMatrix2 = textureMatrix != null ? textureMatrix : GlUtils.IDENTITY_MATRIX;
        float[] vertexMatrix2 = vertexMatrix != null ? vertexMatrix : GlUtils.IDENTITY_MATRIX;

        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, textureMatrix2, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix2, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8,
                GlUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8,
                GlUtils.TEXTURE_COORD_BUFFER);

        // 绘制三角形，渲染一帧纹理
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // 禁用顶点数据
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        //解绑纹理
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        // 解绑着色器
        GLES20.glUseProgram(0);
    }
}
