/*
 * Draws a texture over a quad with one GLES 2.0 shader program. It uses an identity transform and
 * a texture matrix that flips y, and turns blending on only for the draw.
 */
package prilaren.com.pack.render;

import android.opengl.GLES20;

import com.prilaren.xefx.media.geometry.GlUtil;

import java.nio.FloatBuffer;

public class TextureRenderer {
    private int program;
    private int mvpMatrixHandle;
    private int texMatrixHandle;
    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;

    public void drawTexture(int inTex) {
        float[] mvpMatrix = GlUtil.IDENTITY_MATRIX;
        float[] texMatrix = GlUtil.FLIP_Y_MATRIX;
        FloatBuffer vertexBuffer = GlUtil.VERTEX_BUFFER;
        FloatBuffer textureBuffer = GlUtil.TEXTURE_BUFFER;
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inTex);
        // Points the sampler uniform at texture unit 0, the unit the texture was just bound to.
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
        // The buffers are shared static objects, so their read position is reset before each use.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2,
                GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // Four vertices drawn as a triangle strip form the two triangles of one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disables blending, the attributes, the texture binding and the program afterwards, so
        // later draws start from that state.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
