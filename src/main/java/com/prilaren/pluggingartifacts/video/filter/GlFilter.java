/*
 * Wraps one GLES 2.0 shader program that draws an input texture as a quad, either to the current
 * target through draw or into its own FrameBuffer through renderToTexture. The constructor
 * compiles the program and looks up its attribute and uniform locations, so a GL context must be
 * current there and for drawing and destroy. Uniform setters make no GL call; they queue tasks
 * that draw runs right after binding the program. Subclasses hook in through onInit,
 * onSizeChanged, onBeforeDraw, onSetUniforms and onDestroy, and may sample a second texture
 * through inputImageTexture2.
 */
package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class GlFilter {
    /**
     * Positions go through uVertexMatrix and texture coordinates through uTextureMatrix.
     */
    private static final String BASE_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec2 inputTextureCoordinate;\n" +
                    "\n" +
                    "uniform mat4 uVertexMatrix;\n" +
                    "uniform mat4 uTextureMatrix;\n" +
                    "\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "\n" +
                    "void main(){\n" +
                    "    gl_Position = uVertexMatrix*position;\n" +
                    "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                    "}";
    /**
     * Samples the input texture unchanged.
     */
    private static final String BASE_FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "     gl_FragColor = texture2D( inputImageTexture, textureCoordinate);\n" +
                    "}";


    protected int width;
    protected int height;
    protected int program;
    protected float time;
    /**
     * Optional second texture, bound to unit 1; -1 means none, and destroy deletes it.
     */
    protected int inputTexture = -1;
    protected int inputTextureLocation;
    protected int texture2Location;
    private int timeLocation;
    private int resolutionLocation;
    private FrameBuffer frameBuffer;
    private int vertexMatrixLocation;
    private int texCoordLocation;
    private int textureMatrixLocation;
    private int positionLocation;
    private float[] vertexMatrix = GlUtils.createIdentityMatrix();
    private float[] textureMatrix = GlUtils.createIdentityMatrix();
    /**
     * Uniform writes waiting for the next draw, each run once in the order added.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private boolean enabled = true;

    public GlFilter() {
        this(BASE_VERTEX_SHADER, BASE_FRAGMENT_SHADER);
    }

    public GlFilter(String fragmentShader) {
        this(BASE_VERTEX_SHADER, fragmentShader);
    }

    public GlFilter(String vertexShader, String fragmentShader) {
        frameBuffer = new FrameBuffer();
        initProgram(vertexShader, fragmentShader);
    }

    private void initProgram(String vertexShader, String fragmentShader) {
        // With a null shader nothing is compiled: program stays 0 and onInit is not called.
        if (vertexShader == null || fragmentShader == null) {
            return;
        }
        int program = GlUtils.createProgram(vertexShader, fragmentShader);

        this.program = program;

        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "uVertexMatrix");
        textureMatrixLocation = GLES20.glGetUniformLocation(program, "uTextureMatrix");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        // glGetUniformLocation gives -1 for names the shader lacks; these optional uniforms are
        // set only when found.
        texture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        // Runs once every location is known, so subclasses can look up their own uniforms here.
        onInit();
    }

    private void prepareTextures(int texture) {
        bindInputTexture(texture);
        // Unit 0 always holds the input; unit 1 gets inputTexture only when the shader declares
        // inputImageTexture2 and a texture was set.
        if (texture2Location > -1) {
            GLES20.glUniform1i(texture2Location, 1);
            if (inputTexture != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
            }
        }
    }

    private void applyUniforms() {
        if (vertexMatrix == null) {
            // A null matrix falls back to the shared IDENTITY_MATRIX.
            vertexMatrix = GlUtils.IDENTITY_MATRIX;
        }
        if (textureMatrix == null) {
            textureMatrix = GlUtils.IDENTITY_MATRIX;
        }

        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);
        if (resolutionLocation > -1) {
            GLES20.glUniform2f(resolutionLocation, width, height);
        }
        if (timeLocation > -1) {
            GLES20.glUniform1f(timeLocation, time);
        }
        // Runs after the built-in uniforms, with the program bound.
        onSetUniforms();
    }

    private void finishDraw() {
        // Only unit 0 is unbound; a texture on unit 1 stays bound.
        unbindTexture();
    }

    public void destroy() {
        frameBuffer.release();
        // program is reset to 0 after deletion; onDestroy runs last, once the frame buffer,
        // program and second texture are gone.
        GLES20.glDeleteProgram(program);
        program = 0;
        if (inputTexture != -1) {
            int[] textures = new int[1];
            textures[0] = inputTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            inputTexture = -1;
        }
        onDestroy();
    }

    public void setTime(float t) {
        this.time = t;
    }

    public void draw(int texture) {
        // Uses the size from setSize; with the default 0x0 nothing is drawn.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        onBeforeDraw();
        GLES20.glUseProgram(program);
        // Queued tasks run after glUseProgram so they write this program's uniforms; each is
        // removed as it runs.
        while (!runOnDraw.isEmpty()) {
            runOnDraw.removeFirst().run();
        }
        applyUniforms();
        prepareTextures(texture);

        drawVertices();
        finishDraw();
    }

    public void setFloat(final int location, final float value) {
        // Only queues the write; the value reaches the shader on the next draw.
        addRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        onSizeChanged(width, height);
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        addRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    public void addRunOnDraw(final Runnable runnable) {
        runOnDraw.addLast(runnable);
    }

    /**
     * Keeps the array itself, so later changes to it affect later draws.
     */
    public void setVertexMatrix(float[] mat) {
        vertexMatrix = mat;
    }

    public int renderToTexture(int texture) {
        // Sizes the FrameBuffer to width x height and draws into it, then calls restoreFrameBuffer
        // and returns its texture for the next pass to use as input.
        frameBuffer.setSize(width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        draw(texture);
        frameBuffer.restoreFrameBuffer();
        return frameBuffer.getTexture();
    }

    protected void drawVertices() {
        // Draws four vertices from the shared GlUtils buffers as a triangle strip, two floats per
        // vertex, then disables both arrays.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0,
                GlUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                GlUtils.TEX_COORD_BUFFER);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    protected void onInit() {
    }

    protected void onSizeChanged(int width, int height) {
    }

    protected void onBeforeDraw() {
    }

    protected void onSetUniforms() {
    }

    protected void unbindTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDestroy() {
    }

    protected void setMatrix4(final int location, final float[] matrix) {
        addRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    public void setTextureId(int textureId) {
        // destroy deletes this texture, so the filter owns it from now on.
        inputTexture = textureId;
    }

    protected void setInt(final int location, final int value) {
        addRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, value);
            }
        });
    }

    public float[] getTextureMatrix() {
        // Returns the live array; changes made through it show up on the next draw.
        return textureMatrix;
    }

    public int getProgram() {
        return program;
    }

    protected void bindInputTexture(int texture) {
        // Binds the input to unit 0 and points inputImageTexture at that unit; overriding this
        // changes how the input is bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(inputTextureLocation, 0);
    }
}
