/*
 * Draws a textured quad or mesh with a GL program built from two shader source files, binding
 * indexed input textures and a list of typed uniforms. The constructor compiles the program and
 * calls initBuffers, which packs positions and texture coordinates into one interleaved vertex
 * buffer. render runs applyUniforms, drawQuad and unbind in that order. Subclasses change the
 * buffer, matrices and primitive through initBuffers, onPrepare, drawQuad and unbind.
 */
package com.prilaren.xefx.media.shader.ripple;

import static android.opengl.GLES20.*;

import android.opengl.GLES20;

import com.prilaren.xefx.media.geometry.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RippleShader {

    /**
     * Sizes for the interleaved layout: each vertex holds 2 position floats and 2 texture floats,
     * 16 bytes in all.
     */
    protected final int bytesPerFloat = 4;
    protected final int positionSize = 2;
    protected final int texCoordSize = 2;

    protected int positionLocation, texCoordLocation;
    protected int stride;
    protected int vertexCount = 4;
    protected FloatBuffer vertexData;
    /**
     * Four corners ordered for a triangle strip, each matched to the texture coordinate at the
     * same index.
     */
    protected float[] positions = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    protected float[] texCoords = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    protected int program = -1;
    /**
     * Maps texture unit index to texture id, kept in insertion order.
     */
    protected Map<Integer, Integer> textureIds;
    protected int vertexBufferId;
    /**
     * Uniform locations indexed by texture unit, so unit indexes must stay below 20.
     */
    protected int[] uniformLocations = new int[20];

    public RippleShader(String vertex, String fragment) {
        String vertexShader = GlUtil.loadShaderSource(vertex, true);
        String fragmentShader = GlUtil.loadShaderSource(fragment, true);
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        textureIds = new LinkedHashMap<>();

        initBuffers();
    }

    /**
     * p0, t0, p1, t1,
     * p2, t2, p3, t3
     */
    private FloatBuffer interleave(float[] positions, float[] texCoords, int count) {
        // Four vertices of four floats give 16 floats, a 64-byte direct buffer in native byte
        // order as GL requires.
        int length = positions.length + texCoords.length;
        FloatBuffer vertexData = ByteBuffer.allocateDirect(length * bytesPerFloat)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        int p = 0;
        int pt = 0;
        for (int i = 0; i < count; i++) {
            vertexData.put(positions, p, positionSize);
            p += positionSize;
            vertexData.put(texCoords, pt, texCoordSize);
            pt += texCoordSize;
        }
        // Rewinds so the upload starts at the first float.
        vertexData.position(0);

        return vertexData;
    }

    protected int createBuffer(FloatBuffer data) {
        int[] buffers = new int[1];
        glGenBuffers(1, buffers, 0);
        glBindBuffer(GL_ARRAY_BUFFER, buffers[0]);
        glBufferData(GL_ARRAY_BUFFER, data.capacity() * bytesPerFloat, data, GLES20.GL_STATIC_DRAW);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        // After the upload the client buffer's limit is zero, so drawing reads only the GL buffer.
        data.limit(0);

        return buffers[0];
    }

    public void initBuffers() {
        vertexData = interleave(positions, texCoords, vertexCount);
        vertexBufferId = createBuffer(vertexData);
        // The stride is 16 bytes, and texture coordinates start 8 bytes into each vertex, matching
        // bindAttributes.
        stride = (positionSize + texCoordSize) * bytesPerFloat;
        positionLocation = glGetAttribLocation(program, "aPosition");
        texCoordLocation = glGetAttribLocation(program, "aTexCoord");
    }

    public void setTexture(int index, int texture) {
        // Setting an index again replaces its texture; the index chooses both the GL texture unit
        // and the sampler name.
        textureIds.put(index, texture);
    }

    public void render(List<UniformBean> uniforms) {
        applyUniforms(uniforms);
        drawQuad();
        unbind();
    }

    protected void onPrepare() {
    }

    protected void applyUniforms(List<UniformBean> uniforms) {
        glClear(GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        glEnable(GL_BLEND);
        // ONE, ZERO blending writes the shader's output over the target unchanged.
        glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

        glUseProgram(program);


        // Unit 0 maps to inputImageTexture and unit n to that name followed by n+1, so unit 1 maps
        // to inputImageTexture2.
        for (int key : textureIds.keySet()) {
            if (key == 0) {
                uniformLocations[key] = glGetUniformLocation(program, "inputImageTexture");
            } else {
                uniformLocations[key] = glGetUniformLocation(program, "inputImageTexture" + (key + 1));
            }
        }
        for (int key : textureIds.keySet()) {
            glActiveTexture(GLES20.GL_TEXTURE0 + key);
            glBindTexture(GLES20.GL_TEXTURE_2D, textureIds.get(key));
            glUniform1i(uniformLocations[key], key);
        }

        // Runs after the program is in use, so subclasses can set their own uniforms and GL state.
        onPrepare();

        // Attribute pointers capture the buffer bound when they are set, so the draw still reads
        // it after the unbind below.
        glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId);
        bindAttributes();
        glBindBuffer(GL_ARRAY_BUFFER, 0);

        // A null list still leaves textures and attributes ready for drawing.
        if (uniforms == null) {
            return;
        }

        for (UniformBean uniform : uniforms) {
            // 1i needs an Integer; 1f takes any value whose string form parses as a float; 2f and
            // 4f need a float array of at least 2 or 4 entries. Other types are ignored, and
            // locations are looked up by name on every call.
            switch (uniform.type) {
                case "1i":
                    glUniform1i(glGetUniformLocation(program, uniform.name), (Integer) uniform.value);
                    break;
                case "1f":
                    glUniform1f(glGetUniformLocation(program, uniform.name), Float.valueOf("" + uniform.value));
                    break;
                case "2f":
                    glUniform2f(glGetUniformLocation(program, uniform.name), ((float[]) uniform.value)[0], ((float[]) uniform.value)[1]);
                    break;
                case "4f":
                    glUniform4f(glGetUniformLocation(program, uniform.name), ((float[]) uniform.value)[0], ((float[]) uniform.value)[1],
                            ((float[]) uniform.value)[2], ((float[]) uniform.value)[3]);
                    break;
            }
        }
    }

    protected void bindAttributes() {
        glEnableVertexAttribArray(positionLocation);
        glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, stride, 0);

        glEnableVertexAttribArray(texCoordLocation);
        glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, stride, bytesPerFloat * positionSize);
    }

    protected void drawQuad() {
        glDrawArrays(GL_TRIANGLE_STRIP, 0, vertexCount);
    }

    protected void unbind() {
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        glUseProgram(0);
    }

    public void release() {
        // The -1 guard makes a second release leave the program alone.
        if (program != -1) {
            glDeleteProgram(program);
            program = -1;
        }
        if (textureIds != null) {
            textureIds.clear();
        }
    }
}
