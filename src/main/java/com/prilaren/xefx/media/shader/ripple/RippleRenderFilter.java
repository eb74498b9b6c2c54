/*
 * Lays out a full-screen grid mesh for a ripple shader, keeps a list of named uniforms and up to
 * five texture ids, and renders them each frame through a PlanarRippleShader built by
 * RippleShaderFactory. A caller builds the program with createProgram, sizes the mesh with
 * setMeshSize, and uploads it with bindVertexBuffer while a GL context is current. It then adds
 * resolution and box uniforms and calls draw once per frame. Each draw advances an iTime uniform
 * that swings between 0 and 3. release frees the program and buffer and clears the uniform list
 * and texture ids, so all setup must be repeated before the next draw.
 */
package com.prilaren.xefx.media.shader.ripple;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.List;

public class RippleRenderFilter {
    /**
     * Number of vertices after the grid is expanded into separate triangles, six per cell; it is
     * passed to the shader as its draw count.
     */
    private int vertexCount;
    private PlanarRippleShader shaderProgram;

    private int vboId;
    private FloatBuffer vertexBuffer;
    private float[] positions;
    private float[] texCoords;

    /**
     * Created on the first add. Every setter appends a new entry rather than replacing one with
     * the same name, so calling a setter twice leaves both entries in the list handed to render.
     */
    private List<UniformBean> uniforms;

    /**
     * Same object as the iTime entry in uniforms, so changing its value here changes what render
     * receives.
     */
    private UniformBean timeUniform;

    /**
     * -1 means unset; draw binds the material, overlay and mask textures only when their id
     * differs from -1.
     */
    private int inputTexture = -1;
    private int materialTexture = -1;
    private int overlayTexture = -1;
    private int maskTexture = -1;
    /**
     * Signed increment added to iTime on each draw; its sign flips at each end of the 0 to 3
     * range.
     */
    private float timeStep = 0.022f;

    /**
     * Interleaves the arrays as x, y, u, v per vertex, four floats each, into a direct
     * native-order buffer as GL expects. count must not exceed half of either array length. The
     * position is rewound so readers start at the first vertex.
     */
    private FloatBuffer buildVertexBuffer(float[] positions, float[] texCoords, int count) {
        FloatBuffer buffer = ByteBuffer
                .allocateDirect(4 * (positions.length + texCoords.length))
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        int positionPtr = 0;
        int uvPtr = 0;
        for (int i = 0; i < count; i++) {
            buffer.put(positions, positionPtr, 2);
            positionPtr += 2;
            buffer.put(texCoords, uvPtr, 2);
            uvPtr += 2;
        }
        ((Buffer) buffer).position(0);
        return buffer;
    }

    private void addUniform(UniformBean uniform) {
        if (uniforms == null) {
            uniforms = new LinkedList<>();
        }
        uniforms.add(uniform);
    }

    /**
     * The first call only creates iTime at 0 and adds it to uniforms; each later call adds
     * timeStep and reverses direction on overshoot.
     */
    private UniformBean updateTime(int fps, long renderTime) {
        if (timeUniform == null) {
            timeUniform = new UniformBean("1f", "iTime", 0f);
            addUniform(timeUniform);
        } else {
            // time bounces back and forth between 0 and 3
            float time = (float) timeUniform.value + timeStep;
            // Example: 2.99 + 0.022 = 3.012 is clamped to 3 and the step becomes -0.022, so the
            // next value is 2.978; at the low end 0.01 - 0.022 clamps to 0 and the step turns
            // positive.
            if (time > 3) {
                time = Math.min(3f, time);
                timeStep *= -1;
            } else if (time <= 0) {
                time = Math.max(0f, time);
                timeStep *= -1;
            }
            timeUniform.value = time;
        }
        return timeUniform;
    }

    /**
     * Builds a horiNum by vertNum grid of points, then emits two triangles per cell as unindexed
     * vertices into positions and texCoords. Both counts must be at least 2, since each count
     * minus one is used as a divisor.
     */
    private void buildMesh(int horiNum, int vertNum) {
        int[] indices = new int[6];

        float[] rawCoords = new float[horiNum * vertNum * 2];
        float[] uvCoords = new float[horiNum * vertNum * 2];

        int rawPtr = 0;
        int carry = 0;
        for (int i = 0, len = vertNum; i < len; i++) {
            for (int n = 0, len2 = horiNum; n < len2; n++) {
                // x runs from -1 at the first column to 1 at the last; for horiNum 3 the columns
                // are -1, 0 and 1.
                rawCoords[rawPtr++] = -1f + n * 2f / (horiNum - 1);
                // Row 0 sits at y = 1 and the last row at y = -1, so rows go top to bottom, while
                // v falls from 1 to 0 to match.
                rawCoords[rawPtr++] = -1f + 2 - i * 2f / (vertNum - 1);
                uvCoords[carry++] = n / (float) (horiNum - 1) * 1f;
                uvCoords[carry++] = 1f - i / (float) (vertNum - 1) * 1f;
            }
        }

        // Example: a 3 by 2 grid has 2 by 1 cells, giving 12 vertices and 24 floats in each array.
        vertexCount = (horiNum - 1) * (vertNum - 1) * 6;
        positions = new float[vertexCount * 2];
        texCoords = new float[vertexCount * 2];

        int positionPtr = 0;
        int uvPtr = 0;
        for (int i = 0, len = vertNum - 1; i < len; i++) {
            for (int n = 0, len2 = horiNum - 1; n < len2; n++) {
                // Indices 0 to 2 are the cell's top-left, bottom-left and top-right points, and 3
                // to 5 are its bottom-left, top-right and bottom-right, so the two triangles share
                // the diagonal.
                indices[0] = i * horiNum + n;
                indices[1] = (i + 1) * horiNum + n;
                indices[2] = i * horiNum + n + 1;
                indices[3] = (i + 1) * horiNum + n;
                indices[4] = i * horiNum + n + 1;
                indices[5] = (i + 1) * horiNum + n + 1;

                positions[positionPtr++] = rawCoords[indices[0] * 2];
                positions[positionPtr++] = rawCoords[indices[0] * 2 + 1];
                texCoords[uvPtr++] = uvCoords[indices[0] * 2];
                texCoords[uvPtr++] = uvCoords[indices[0] * 2 + 1];

                positions[positionPtr++] = rawCoords[indices[1] * 2];
                positions[positionPtr++] = rawCoords[indices[1] * 2 + 1];
                texCoords[uvPtr++] = uvCoords[indices[1] * 2];
                texCoords[uvPtr++] = uvCoords[indices[1] * 2 + 1];

                positions[positionPtr++] = rawCoords[indices[2] * 2];
                positions[positionPtr++] = rawCoords[indices[2] * 2 + 1];
                texCoords[uvPtr++] = uvCoords[indices[2] * 2];
                texCoords[uvPtr++] = uvCoords[indices[2] * 2 + 1];

                positions[positionPtr++] = rawCoords[indices[3] * 2];
                positions[positionPtr++] = rawCoords[indices[3] * 2 + 1];
                texCoords[uvPtr++] = uvCoords[indices[3] * 2];
                texCoords[uvPtr++] = uvCoords[indices[3] * 2 + 1];

                positions[positionPtr++] = rawCoords[indices[4] * 2];
                positions[positionPtr++] = rawCoords[indices[4] * 2 + 1];
                texCoords[uvPtr++] = uvCoords[indices[4] * 2];
                texCoords[uvPtr++] = uvCoords[indices[4] * 2 + 1];

                positions[positionPtr++] = rawCoords[indices[5] * 2];
                positions[positionPtr++] = rawCoords[indices[5] * 2 + 1];
                texCoords[uvPtr++] = uvCoords[indices[5] * 2];
                texCoords[uvPtr++] = uvCoords[indices[5] * 2 + 1];
            }
        }
    }

    private void addUniformList(List<UniformBean> uniformList) {
        if (uniforms == null) {
            uniforms = new LinkedList<>();
        }
        uniforms.addAll(uniformList);
    }

    /**
     * Copies the whole buffer into a new static GL array buffer of capacity times four bytes and
     * returns its id. The array binding is reset to 0 afterwards, so later attribute setup does
     * not land on this buffer by accident.
     */
    protected int uploadBuffer(FloatBuffer buffer) {
        ((Buffer) buffer).position(0);
        int[] vbo = new int[1];
        GLES20.glGenBuffers(1, vbo, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0]);
        // 将缓存数据写入缓存对象
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4, buffer, GLES20.GL_STATIC_DRAW);
        // 解绑定缓存对象
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return vbo[0];
    }

    /**
     * Needs setMeshSize first for vertexBuffer and vertexCount. If createProgram has not run yet,
     * the buffer is uploaded but no shader learns its id.
     */
    public void bindVertexBuffer() {
        vboId = uploadBuffer(vertexBuffer);
        if (shaderProgram != null) {
            shaderProgram.setBufferId(vboId);
            shaderProgram.setDrawCount(vertexCount);
            shaderProgram.initBuffers();
        }
    }

    public void setInputTexture(int inputTexture) {
        this.inputTexture = inputTexture;
    }

    /**
     * Halves both counts with integer division until the grid has at most 10000 points; 400 by 300
     * becomes 200 by 150 and then 100 by 75.
     */
    public void setMeshSize(int horiNum, int vertNum) {
        int meshSize = 100 * 100;
        while (horiNum * vertNum > meshSize) {
            horiNum /= 2;
            vertNum /= 2;
        }
        buildMesh(horiNum, vertNum);
        vertexBuffer = buildVertexBuffer(positions, texCoords, vertexCount);
    }

    /**
     * Stores the texture for unit 2 and appends its size as iMaterialResolution.
     */
    public void setMaterialResolution(int materialTexture, int width, int height) {
        this.materialTexture = materialTexture;
        UniformBean uniform = new UniformBean();
        uniform.type = "2f";
        uniform.name = "iMaterialResolution";
        uniform.value = new float[]{width, height};
        addUniform(uniform);
    }

    /**
     * Appends two uniforms: the output size as iResolution and the input texture size as
     * iChannelResolution.
     */
    public void setResolutions(int width, int height, int textureWidth, int textureHeight) {
        UniformBean uniform = new UniformBean();
        uniform.type = "2f";
        uniform.name = "iResolution";
        uniform.value = new float[]{width, height};
        addUniform(uniform);

        uniform = new UniformBean();
        uniform.type = "2f";
        uniform.name = "iChannelResolution";
        uniform.value = new float[]{textureWidth, textureHeight};
        addUniform(uniform);
    }

    /**
     * Requires createProgram to have run. updateTime goes first so that on the first frame iTime
     * is already in the list passed to render.
     */
    public void draw(int inputTexture, long renderTime) {
        updateTime(30, renderTime);

        // Unit 0 takes the texture given to this call and unit 1 the one stored by
        // setInputTexture, which stays -1 if it was never set.
        shaderProgram.setTexture(0, inputTexture);
        shaderProgram.setTexture(1, this.inputTexture);

        if (materialTexture != -1) {
            shaderProgram.setTexture(2, materialTexture);
        }
        if (overlayTexture != -1) {
            shaderProgram.setTexture(3, overlayTexture);
        }
        if (maskTexture != -1) {
            shaderProgram.setTexture(4, maskTexture);
        }

        shaderProgram.render(uniforms);

        // Any pending GL error, from this draw or from earlier calls, is only logged and drawing
        // continues.
        int ex = GLES20.glGetError();
        if (ex != 0) {
            Log.e("RippleRenderFilter", "draw: " + ex);
        }
    }

    public void createProgram(int index, String vs, String fs) {
        shaderProgram = RippleShaderFactory.create(index, vs, fs);
    }

    public void appendUniforms(List<UniformBean> uniforms) {
        addUniformList(uniforms);
    }

    /**
     * Only the value is reset. If timeStep is negative, the next draw gives -0.022, clamps it to 0
     * and turns the step positive again.
     */
    public void resetTime() {
        if (timeUniform != null) {
            timeUniform.value = 0f;
        }
    }

    public void setOverlayTexture(int overlayTexture) {
        this.overlayTexture = overlayTexture;
    }

    /**
     * Appends the two corner points as iSegBox, converted to floats.
     */
    public void setSegBox(int x0, int y0, int x1, int y1) {
        UniformBean uniform = new UniformBean();
        uniform.type = "4f";
        uniform.name = "iSegBox";
        uniform.value = new float[]{x0, y0, x1, y1};
        addUniform(uniform);
    }

    /**
     * Afterwards draw needs a new createProgram, and the next updateTime recreates iTime because
     * timeUniform is null.
     */
    public void release() {
        if (shaderProgram != null) {
            shaderProgram.release();
        }
        shaderProgram = null;
        if (uniforms != null) {
            uniforms.clear();
        }
        GLES20.glDeleteBuffers(1, new int[]{vboId}, 0);

        timeUniform = null;
        inputTexture = -1;
        materialTexture = -1;
        overlayTexture = -1;
        maskTexture = -1;
    }

    public void setMaskTexture(int maskTexture) {
        this.maskTexture = maskTexture;
    }
}
