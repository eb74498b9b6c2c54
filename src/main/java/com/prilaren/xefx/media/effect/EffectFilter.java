/*
 * Wraps one GL program built from two shader assets under effect/shader/. init loads and links
 * them. setSize, setScale, setSdVersion and setFloatUniform store values that draw sends as
 * uniforms. apply draws into a lazily made framebuffer of the filter's size and returns its
 * texture, and release frees the program and the framebuffer. program is -1 before init and after
 * release, 0 when a shader source failed to load, and the linked program otherwise.
 */
package com.prilaren.xefx.media.effect;

import static android.opengl.GLES20.*;

import com.prilaren.xefx.media.geometry.GlUtil;
import com.prilaren.xefx.media.gl.FrameBufferWrapper;

import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A layer shader over the frame: a program from two hidden shader assets under effect/shader/,
 * built by init() on the GL thread. Float uniforms set before a draw are applied at the draw.
 */
public class EffectFilter {
    public static final String FOLDER = "effect/shader/";

    protected final String vertexName;
    protected final String fragmentName;
    protected int program = -1;
    protected int width, height;
    protected float scale = 1f;
    protected boolean sdVersion;
    /**
     * Keyed by uniform location, with insertion order kept; setting a location again replaces its
     * value, and entries are never removed, so each one is resent at every draw.
     */
    private final Map<Integer, Float> floatUniforms = new LinkedHashMap<>();
    private FrameBufferWrapper output;

    public EffectFilter(String vertexName, String fragmentName) {
        this.vertexName = vertexName;
        this.fragmentName = fragmentName;
    }

    public void init() {
        String vs = GlUtil.loadShaderSource(FOLDER + vertexName, true);
        String fs = GlUtil.loadShaderSource(FOLDER + fragmentName, true);
        // A missing source gives program 0 rather than -1, so the filter still counts as
        // initialized.
        program = vs == null || fs == null ? 0 : GlUtil.createProgram(vs, fs);
        onInit();
    }

    public void onInit() {
    }

    public boolean isInitialized() {
        return program != -1;
    }

    public int getProgram() {
        return program;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        onSizeChanged(width, height);
    }

    public void onSizeChanged(int width, int height) {
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSdVersion(boolean sdVersion) {
        this.sdVersion = sdVersion;
    }

    public void setFloatUniform(int location, float value) {
        floatUniforms.put(location, value);
    }

    /**
     * Draws into whatever framebuffer is bound; null buffers take the full-screen quad.
     */
    public void draw(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        glUseProgram(program);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, texture);
        // Locations are looked up by name at every draw, and the input is always on texture unit
        // 0.
        glUniform1i(glGetUniformLocation(program, "inputImageTexture"), 0);
        glUniform2f(glGetUniformLocation(program, "iResolution"), width, height);
        glUniform1f(glGetUniformLocation(program, "scale"), scale);
        glUniform1i(glGetUniformLocation(program, "sdVersion"), sdVersion ? 1 : 0);
        for (Map.Entry<Integer, Float> uniform : floatUniforms.entrySet()) {
            glUniform1f(uniform.getKey(), uniform.getValue());
        }
        int position = glGetAttribLocation(program, "aPosition");
        int texCoord = glGetAttribLocation(program, "aTexCoord");
        // Each vertex is two floats, and four vertices make the strip.
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 0, vertices != null ? vertices : GlUtil.VERTEX_BUFFER);
        glEnableVertexAttribArray(position);
        glVertexAttribPointer(texCoord, 2, GL_FLOAT, false, 0, texCoords != null ? texCoords : GlUtil.TEXTURE_BUFFER);
        glEnableVertexAttribArray(texCoord);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        // Attributes, texture and program are reset after drawing so later GL code starts from a
        // plain state.
        glDisableVertexAttribArray(position);
        glDisableVertexAttribArray(texCoord);
        glBindTexture(GL_TEXTURE_2D, 0);
        glUseProgram(0);
    }

    /**
     * Draws into this filter's own framebuffer at its size and returns that texture.
     */
    public int apply(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        if (output == null) {
            output = new FrameBufferWrapper();
        }
        output.setSize(width, height);
        // The viewport follows the filter's size so the quad covers the whole output texture.
        glViewport(0, 0, width, height);
        draw(texture, vertices, texCoords);
        output.unbind();
        return output.getTexture();
    }

    public void release() {
        // Only a linked program is deleted; 0 and -1 have nothing to free.
        if (program > 0) {
            glDeleteProgram(program);
        }
        program = -1;
        if (output != null) {
            output.release();
            output = null;
        }
    }
}
