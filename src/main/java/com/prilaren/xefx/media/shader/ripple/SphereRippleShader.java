/*
 * Ripple shader that draws a triangle mesh with depth testing, under a fixed orthographic
 * projection and a tilted view. It swaps the quad buffer for an external buffer id and vertex
 * count, sets both matrices before each draw, and turns depth testing off again after drawing.
 */
package com.prilaren.xefx.media.shader.ripple;

import static android.opengl.GLES20.*;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.Arrays;

public class SphereRippleShader extends PlanarRippleShader {

    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private float[] modelMatrix = new float[16];

    public SphereRippleShader(String vertex, String fragment) {
        super(vertex, fragment);
    }

    @Override
    public void initBuffers() {
        // Runs inside the RippleShader constructor, before setBufferId or setDrawCount can be
        // called on the new object.
        super.initBuffers();
        positionLocation = glGetAttribLocation(program, "aPosition");
        texCoordLocation = glGetAttribLocation(program, "aTexCoord");
        // draws from the buffer id and draw count held by this shader
        vertexBufferId = bufferId;
        vertexCount = drawCount;
        stride = (positionSize + texCoordSize) * bytesPerFloat;
    }

    @Override
    protected void onPrepare() {
        glEnable(GL_DEPTH_TEST);

        Arrays.fill(projectionMatrix, 0.0f);
        Arrays.fill(viewMatrix, 0.0f);
        Arrays.fill(rotationMatrix, 0.0f);
        Arrays.fill(modelMatrix, 0.0f);

        // x spans -1 to 1, y about -0.866 to 0.866, and depth 1 to 10.
        Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f, (float) (-Math.sqrt(3.0) / 2), (float) (Math.sqrt(3.0) / 2), 1.0f, 10.0f);
        Matrix.setIdentityM(viewMatrix, 0);
        // The view moves the scene 2.5 units back, inside that depth range, and is then tilted 30
        // degrees about x.
        Matrix.translateM(viewMatrix, 0, 0.0f, 0.0f, -2.5f);

        Matrix.rotateM(rotationMatrix, 0, viewMatrix, 0, -30f, 1f, 0f, 0f);
        Matrix.scaleM(modelMatrix, 0, rotationMatrix, 0, 1.0f, 1.0f, 1.0f);

        glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "modelViewMatrix"), 1, false, modelMatrix, 0);
        glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "projectionMatrix"), 1, false, projectionMatrix, 0);
    }

    @Override
    protected void drawQuad() {
        // drawCount vertices form drawCount / 3 separate triangles; for example, 36 gives 12.
        glDrawArrays(GL_TRIANGLES, 0, vertexCount);
    }

    @Override
    protected void unbind() {
        // Switched off before the shared cleanup so depth testing does not stay on for later
        // draws.
        glDisable(GL_DEPTH_TEST);
        super.unbind();
    }
}
