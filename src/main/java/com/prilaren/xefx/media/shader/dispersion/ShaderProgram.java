/*
 * Base class for the dispersion shader passes. It compiles the two sources into a program, uploads
 * a four-corner quad with interleaved position and texture coordinate into a vertex buffer, and
 * looks up a fixed set of attribute and uniform names. A draw binds attributes, calls drawQuad and
 * then disableAttributes; a subclass may override any of the three, or swap vertexBufferId, stride
 * and vertexCount to draw other geometry. Uniforms a shader lacks get location -1, which GL
 * ignores when a value is set. Construction needs a current GL context.
 */
package com.prilaren.xefx.media.shader.dispersion;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.prilaren.xefx.media.geometry.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ShaderProgram {

    protected final int cornerCount = 4;
    protected final int positionComponents = 2;
    protected final int texCoordComponents = 2;

    protected int shapeType;
    protected float[] params;
    protected FloatBuffer vertexData;
    protected int vertexBufferId;
    /** The quad buffer made here; a subclass may point vertexBufferId at a shared one. */
    private final int quadBufferId;
    protected int stride;
    /**
     * Starts at 4 corners for the quad; a subclass may change it to draw other geometry.
     */
    protected int vertexCount = cornerCount;

    private boolean clearOnDraw;
    protected float pointSizeFactor = 1f;

    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * which cover the whole viewport as two triangles.
     */
    protected float[] positions = new float[]{
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    /**
     * Texture coordinates match the positions corner by corner, so (-1,-1) samples (0,0).
     */
    protected float[] texCoords = new float[]{
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    protected String vertexSource, fragmentSource;
    protected int program, positionLocation, texCoordLocation;
    protected int channelResolutionLocation;
    protected int shapeTypeLocation, anchorLocation, strengthLocation, sizeLocation, alphaLocation;
    protected int pointSizeFactorLocation;

    protected int inputTexture1Location;
    protected int inputTexture2Location;
    protected int inputTexture3Location;
    protected int inputTexture4Location;

    public ShaderProgram(String vs, String fs) {
        clearOnDraw = true;
        vertexSource = vs;
        fragmentSource = fs;
        // The program is linked before any location lookup, since every attribute and uniform
        // location below is queried on it.
        program = GlUtil.createProgram(vertexSource, fragmentSource);

        vertexData = createInterleavedBuffer(positions, texCoords, vertexCount);
        vertexBufferId = uploadVertexBuffer(vertexData);
        quadBufferId = vertexBufferId;

        // Each vertex holds four floats of 4 bytes each, giving a 16-byte stride.
        stride = (positionComponents + texCoordComponents) * 4;
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");

        channelResolutionLocation = GLES20.glGetUniformLocation(program, "uChannelResolution");
        shapeTypeLocation = GLES20.glGetUniformLocation(program, "uShapeType");
        anchorLocation = GLES20.glGetUniformLocation(program, "uAnchor");
        strengthLocation = GLES20.glGetUniformLocation(program, "uStrength");
        sizeLocation = GLES20.glGetUniformLocation(program, "uSize");
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");
        pointSizeFactorLocation = GLES20.glGetUniformLocation(program, "uPointSizeFactor");

        inputTexture1Location = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        inputTexture3Location = GLES20.glGetUniformLocation(program, "inputImageTexture3");
        inputTexture4Location = GLES20.glGetUniformLocation(program, "inputImageTexture4");
    }

    private FloatBuffer createInterleavedBuffer(float[] positions, float[] texCoords, int vertexCount) {
        FloatBuffer vertexData = ByteBuffer.allocateDirect(
                (positions.length + texCoords.length) * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        int dataOffset = 0;
        int texCoordsDataOffset = 0;
        // Interleaves two position floats and then two texture floats per vertex, e.g. vertex 1
        // becomes 1, -1, 1, 0.
        for (int i = 0; i < vertexCount; i++) {
            vertexData.put(positions, dataOffset, 2);
            dataOffset += 2;
            vertexData.put(texCoords, texCoordsDataOffset, 2);
            texCoordsDataOffset += 2;
        }
        // Rewinds the buffer so the upload reads from the first float.
        vertexData.position(0);
        return vertexData;
    }

    protected int uploadVertexBuffer(FloatBuffer vertexData) {
        int[] vboIds = new int[1];
        GLES20.glGenBuffers(1, vboIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIds[0]);
        // Size is given in bytes: 16 floats give 64.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.capacity() * 4,
                vertexData, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Empties the client-side view after the upload; capacity stays unchanged.
        vertexData.limit(0);
        return vboIds[0];
    }

    protected void clearScreen() {
        // Clears only the color buffer, to transparent black.
        if (clearOnDraw) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    public void setPointSizeFactor(float pointSizeFactor) {
        this.pointSizeFactor = pointSizeFactor;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setParams(float[] params) {
        this.params = params;
    }

    protected void drawQuad() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
    }

    protected void disableAttributes() {
        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(texCoordLocation);
        // Unbinds only on the currently active texture unit.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);
    }

    protected void bindAttributes() {
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, positionComponents,
                GLES20.GL_FLOAT, false, stride, 0);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // Texture coordinates start 8 bytes into each vertex, after the two position floats.
        GLES20.glVertexAttribPointer(texCoordLocation, texCoordComponents,
                GLES20.GL_FLOAT, false, stride, 2 * 4);
    }


    public void release() {
        // A program value of -1 marks a released instance, so a second call does nothing.
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        // Deletes the quad buffer made here, not any shared buffer that vertexBufferId may point
        // at.
        GLES20.glDeleteBuffers(1, new int[]{quadBufferId}, 0);
        program = -1;
    }
}
