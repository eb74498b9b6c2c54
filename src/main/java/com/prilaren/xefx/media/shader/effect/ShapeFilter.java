/*
 * Shader program that draws a full quad from one input texture and passes the target size as
 * iResolution. The one-argument constructor pairs the given fragment shader with the prism_vs
 * vertex shader from effect/shader/ and looks up attribute and uniform locations once. setSize
 * builds the resolution buffer, which drawTexture uploads on each call.
 */
package com.prilaren.xefx.media.shader.effect;

import static android.opengl.GLES20.*;

import android.opengl.GLES20;
import android.util.Log;

import com.prilaren.xefx.media.geometry.GlUtil;
import com.prilaren.xefx.media.shader.ShaderProgram;

import java.nio.FloatBuffer;

public class ShapeFilter extends ShaderProgram {

    private int positionLocation, texCoordLocation;
    private int textureLocation;
    private int resolutionLocation;
    private FloatBuffer resolutionBuffer;

    private int width, height;
    private float[] resolution;

    public ShapeFilter(String fragment) {
        this("prism_vs", fragment);
    }

    private ShapeFilter(String vertexShaderFileName, String fragmentShaderFileName) {
        super(vertexShaderFileName, fragmentShaderFileName, "effect/shader/");

        positionLocation = glGetAttribLocation(program, "aPosition");
        texCoordLocation = glGetAttribLocation(program, "aTexCoord");
        textureLocation = glGetUniformLocation(program, "inputImageTexture");
        resolutionLocation = glGetUniformLocation(program, "iResolution");
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        // Stored as a two-float vector, so 720x1280 becomes (720.0, 1280.0); it must be set before
        // drawTexture when the shader declares iResolution.
        resolution = new float[]{width, height};
        resolutionBuffer = FloatBuffer.wrap(resolution);
    }

    public void drawTexture(int texture) {
        // Clears the currently bound target to transparent black before drawing.
        glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        glClear(GL_COLOR_BUFFER_BIT);

        glUseProgram(program);

        glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 0, GlUtil.VERTEX_BUFFER);
        glEnableVertexAttribArray(positionLocation);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 0, GlUtil.TEXTURE_BUFFER);
        glEnableVertexAttribArray(texCoordLocation);

        // A location of -1 means the shader has no such uniform, so the upload is skipped.
        if (resolutionLocation != -1) {
            glUniform2fv(resolutionLocation, 1, resolutionBuffer);
        }

        // A texture id of -1 skips binding and leaves unit 0 as it is.
        if (texture != -1) {
            glActiveTexture(GLES20.GL_TEXTURE0);
            glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            glUniform1i(textureLocation, 0);
        }

        // Four vertices as a triangle strip cover the quad, read from GlUtil's vertex and texture
        // buffers.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
        glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        glUseProgram(0);

        // Errors are only logged, never thrown, so callers carry on after a failed draw.
        int code = glGetError();
        if (code != GLES20.GL_NO_ERROR) {
            Log.e("ShapeFilter", "onDraw: " + code);
        }
    }
}
