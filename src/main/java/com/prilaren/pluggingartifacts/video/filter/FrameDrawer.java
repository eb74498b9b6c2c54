/*
 * Draws a texture onto a quad using one shader program that can sample either an external OES
 * texture or a regular 2D texture, chosen once at construction. The constructor compiles the
 * program and looks up the attribute and uniform locations. Each draw() then binds the texture,
 * uploads the texture and vertex matrices, draws four vertices as a triangle strip, and resets the
 * program, attribute, texture and blend state. The shorter draw() overloads fill in the identity
 * vertex matrix and the shared vertex buffer. Optional blending uses premultiplied-alpha
 * compositing, where the source color is added to the destination scaled by one minus the source
 * alpha.
 */
package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.ryzenrise.xefx.R;

import java.nio.FloatBuffer;

/**
 * 帧绘制器。
 */
public class FrameDrawer {
    // OpenGL程序对象
    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int textureOesLocation;
    private int textureLocation;
    private int useOesLocation;

    /**
     * This stays fixed for the drawer's lifetime and decides which texture unit receives the real
     * texture in draw().
     */
    private boolean oesTexture;
    private boolean blendEnabled;

    public FrameDrawer(boolean blendEnabled, boolean oesTexture) {
        // 创建并编译OpenGL程序对象
        try {
            program = GlUtils.createProgram(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.normal_vs), EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.normal_fs));
        } catch (RuntimeException e) {
            // -1 marks a failed build; draw() checks for it and returns without drawing.
            program = -1;
        }
        // 获取程序中顶点位置属性引用
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        // 获取程序中顶点纹理坐标属性引用
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");

        // 获取程序中变换矩阵及纹理引用
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureOesLocation = GLES20.glGetUniformLocation(program, "textureOES");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        useOesLocation = GLES20.glGetUniformLocation(program, "useOES");

        this.oesTexture = oesTexture;
        setBlendEnabled(blendEnabled);
    }

    public void setBlendEnabled(boolean blendEnabled) {
        // The blend function and equation are stored in the current GL context rather than in this
        // object, so the context must be current. GL_BLEND itself is only switched on around each
        // draw call.
        this.blendEnabled = blendEnabled;
        if (blendEnabled) {
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        }
    }

    public void draw(final float[] textureMatrix, final int textureId) {
        // The identity vertex matrix leaves the quad's positions exactly as the vertex buffer
        // gives them.
        draw(textureMatrix, GlUtils.IDENTITY_MATRIX, textureId);
    }

    public void draw(final float[] textureMatrix, final float[] vertexMatrix, final int textureId) {
        draw(textureMatrix, vertexMatrix, textureId, GlUtils.VERTEX_BUFFER);
    }

    /**
     * 绘制一帧。。
     *
     * @param textureMatrix 纹理变换矩阵。
     * @param vertexMatrix  顶点变换矩阵。
     * @param textureId     纹理ID。
     * @param vertexBuffer  顶点坐标缓冲。
     */
    public void draw(final float[] textureMatrix,
                     final float[] vertexMatrix,
                     final int textureId,
                     final FloatBuffer vertexBuffer) {
        // Returning early here leaves all GL state untouched when the program failed to build.
        if (program == -1)
            return;

        // Null matrices fall back to identity. Below, the texture goes on unit 0 as OES or on unit
        // 1 as 2D, with 0 bound on the other unit, and the useOES uniform tells the shader which
        // sampler to read.
        float[] textureMatrix2 = textureMatrix != null ? textureMatrix : GlUtils.IDENTITY_MATRIX;
        float[] vertexMatrix2 = vertexMatrix != null ? vertexMatrix : GlUtils.IDENTITY_MATRIX;

        // 制定使用某套着色器程序
        GLES20.glUseProgram(program);

        // 将纹理单元设置为纹理0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // 将此纹理ID绑定到纹理目标
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture ? textureId : 0);
        // 将此索引的纹理单元设置为0
        GLES20.glUniform1i(textureOesLocation, 0);

        // 将纹理单元设置为纹理1
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // 将此纹理ID绑定到纹理目标
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, oesTexture ? 0 : textureId);
        // 将此索引的纹理单元设置为1
        GLES20.glUniform1i(textureLocation, 1);
        // 告知着色器使用哪种纹理
        GLES20.glUniform1i(useOesLocation, oesTexture ? 1 : 0);

        // 将最终变换矩阵传入到渲染管线中
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, textureMatrix2, 0);
        // Both attribute pointers that follow use a stride of 8 bytes, which is two 4-byte floats
        // per x,y pair and matches size 2. A null vertexBuffer falls back to the shared full-frame
        // buffer.
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix2, 0);

        // 启用顶点位置数据传入渲染管线
        GLES20.glEnableVertexAttribArray(positionLocation);
        // 顶点位置数据准备
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8,
                vertexBuffer != null ? vertexBuffer : GlUtils.VERTEX_BUFFER);

        // 启用顶点纹理坐标数据传入渲染管线
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // 顶点纹理坐标数据准备
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8,
                GlUtils.TEXTURE_COORD_BUFFER);

        // Blending is switched on only for this one draw call and off again right after it, so
        // other drawing in the same context is not blended.
        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
        // 绘制三角形，渲染一帧纹理
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        if (blendEnabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // 禁用顶点数据
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        //解绑纹理
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        // Both unbind calls act on the active unit, which is still GL_TEXTURE1 at this point.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // 解绑着色器
        GLES20.glUseProgram(0);
    }
}
