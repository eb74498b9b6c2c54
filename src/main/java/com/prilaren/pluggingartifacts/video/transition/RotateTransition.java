/*
 * Turns the picture about an axis. The blur pass draws both inputs into blurBuffer with a radius
 * taken from progress. The rotator then draws that texture with a vertex matrix. The matrix
 * changes only in setProgress, so setProgress must run before renderTexture for each frame to use
 * the current angle. Size changes go to both passes.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.prilaren.pluggingartifacts.video.filter.FrameBuffer;

/**
 * 旋转过渡
 */
public class RotateTransition extends TransitionBase {
    private BlurPass blurPass;
    private RotatorPass rotator;
    private FrameBuffer blurBuffer;
    private float[] matrix;
    private boolean scaled = false;
    /**
     * 0 and 2 rotate about x; 1 and any other value rotate about y. The no-argument constructor
     * leaves it at 0.
     */
    private int axis;

    public RotateTransition() {
        matrix = new float[16];
        blurPass = new BlurPass();
        rotator = new RotatorPass();
    }

    public RotateTransition(int axis) {
        matrix = new float[16];
        blurPass = new BlurPass();
        rotator = new RotatorPass();
        this.axis = axis;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        // Two rounds of smoothstep: 0.25 → 0.156 → 0.066, while 0.5 stays 0.5.
        float p = progress * progress * (3f - 2f * progress);
        p = p * p * (3f - 2f * p);


        // The radius is 0 below p = 0.5 and 1 from 0.5 on, because Math.round rounds half up.
        blurPass.setBlurRadius((float)(Math.round(p)));
        Matrix.setIdentityM(matrix, 0);
        // In this column-major matrix, index 10 scales z and index 11 sits in the bottom row. So w
        // gains 0.4·z, and points the rotation moves toward +z shrink after the perspective
        // divide. The rotation and scale are multiplied on the right, so they act on vertices
        // before this.
        matrix[10] = matrix[11] = 0.4f;
        if (scaled) {
            // The scale is 1 at both ends and 0 at the midpoint; for example, p = 0.25 gives 0.5.
            float ps = (float) (Math.abs(p - 0.5) * 2f);
            Matrix.scaleM(matrix, 0 , ps, ps, ps);
        }

        switch (axis) {
            case 0:
                // The angle goes from 0 toward −90° as p nears 0.5, jumps to +90° at 0.5, then
                // returns to 0 at p = 1. For example, p = 0.3 gives −54° and p = 0.7 gives 54°.
                // The jump comes at the same point where the blur radius changes from 0 to 1.
                Matrix.rotateM(matrix, 0, -p * 180f + ((float)(Math.round(p))) * 180, 1f, 0f, 0f);
                break;
            case 1:
                Matrix.rotateM(matrix, 0, p * 180f - (  (float)(Math.round(p))) * 180, 0f, 1f, 0f);
                break;
            case 2:
                Matrix.rotateM(matrix, 0, p * 180f - ((float)(Math.round(p))) * 180, 1f, 0f, 0f);
                break;
            default:
                Matrix.rotateM(matrix, 0, -p * 180f + ((float)(Math.round(p))) * 180, 0f, 1f, 0f);

                break;
        }


        rotator.setVertexMatrix(matrix);

    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        blurPass.setSize(width, height);
        rotator.setSize(width, height);
    }

    @Override
    public int renderTexture(int textureId, int nextTextureId) {
        if (blurBuffer == null) {
            blurBuffer = new FrameBuffer();
        }
        blurBuffer.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);

        // The clear runs between sizing blurBuffer and the blur draw, so that draw starts from
        // transparent black in whatever framebuffer is bound at this point.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Draws both inputs through the blur pass, then the rotator draws blurBuffer's texture.
        blurPass.renderTo(textureId, nextTextureId);
        blurBuffer.restoreFrameBuffer();
        return rotator.renderToTexture(blurBuffer.getTexture());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (blurBuffer != null) {
            blurBuffer.release();
            blurBuffer = null;
        }
        if (blurPass != null) {
            blurPass.destroy();
        }
        if (rotator != null) {
            rotator.destroy();
        }
    }
}
