/*
 * Draws its input textures through a fragment shader into a framebuffer it owns, and returns that
 * framebuffer's texture. Each draw binds input i to texture unit i, sets every stored float
 * uniform and iResolution, and draws one quad. init builds the program that draw uses, and release
 * frees the program and the framebuffer.
 */
package com.prilaren.xefx.media.effect.gpu.filter;

import static android.opengl.GLES20.*;

import com.prilaren.xefx.media.geometry.GlUtil;
import com.prilaren.xefx.media.gl.FrameBufferWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A shader node drawing its inputs (inputImageTexture, inputImageTexture2) through a fragment
 * shader into its own framebuffer. Float uniforms are kept by name and set at each draw.
 */
public class BaseFilter extends Effect {
    public static final String VERTEX_SHADER =
            "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n"
                    + "void main() {\n  gl_Position = position;\n  textureCoordinate = inputTextureCoordinate.xy;\n}\n";

    private final String fragmentSource;
    protected int program;
    /**
     * Values stay until replaced, so they are set again on every draw. Calling setFloat again with
     * the same name replaces its value.
     */
    private final Map<String, Float> floats = new LinkedHashMap<>();
    private final FrameBufferWrapper frameBuffer = new FrameBufferWrapper();

    public BaseFilter(String fragmentSource) {
        this.fragmentSource = fragmentSource;
    }

    public void setFloat(String name, float value) {
        floats.put(name, value);
    }

    /** A missing shader leaves program 0, which draws nothing. */
    @Override
    public void init() {
        program = fragmentSource == null ? 0 : GlUtil.createProgram(VERTEX_SHADER, fragmentSource);
    }

    @Override
    protected int draw() {
        frameBuffer.setSize(width, height);
        glViewport(0, 0, width, height);
        glUseProgram(program);
        for (int i = 0; i < inputCount(); i++) {
            glActiveTexture(GL_TEXTURE0 + i);
            glBindTexture(GL_TEXTURE_2D, inputs[i]);
            // Unit 0 binds to the sampler "inputImageTexture" and unit i to "inputImageTexture" +
            // (i + 1). For example, unit 1 uses "inputImageTexture2" and unit 2 uses
            // "inputImageTexture3".
            glUniform1i(glGetUniformLocation(program, i == 0 ? "inputImageTexture" : "inputImageTexture" + (i + 1)), i);
        }
        for (Map.Entry<String, Float> uniform : floats.entrySet()) {
            glUniform1f(glGetUniformLocation(program, uniform.getKey()), uniform.getValue());
        }
        // The output size goes in as pixels, so a 720 by 1280 target gives (720.0, 1280.0).
        glUniform2f(glGetUniformLocation(program, "iResolution"), width, height);
        int position = glGetAttribLocation(program, "position");
        int texCoord = glGetAttribLocation(program, "inputTextureCoordinate");
        // Both buffers hold two floats per vertex, for the four vertices of the triangle strip
        // below.
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 0, GlUtil.VERTEX_BUFFER);
        glEnableVertexAttribArray(position);
        glVertexAttribPointer(texCoord, 2, GL_FLOAT, false, 0, GlUtil.TEXTURE_BUFFER);
        glEnableVertexAttribArray(texCoord);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        glDisableVertexAttribArray(position);
        glDisableVertexAttribArray(texCoord);
        glUseProgram(0);
        frameBuffer.unbind();
        return frameBuffer.getTexture();
    }

    @Override
    public void release() {
        // Program 0 is skipped, and program is reset afterwards, so a second release does not
        // delete it again.
        if (program > 0) {
            glDeleteProgram(program);
        }
        program = 0;
        frameBuffer.release();
    }
}
