/*
 * Chains two shader passes loaded from assets. The rotate-in pass combines the outgoing and
 * incoming textures. Its output becomes the only input of the rotate-out pass, whose texture is
 * returned. One progress value goes to this object and to both passes, and size changes reach
 * both, so the passes stay in step.
 */
package com.prilaren.pluggingartifacts.video.transition;

import com.prilaren.pluggingartifacts.video.filter.FrameBuffer;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * 外部旋转
 */
public class OuterRotateTransition extends TransitionBase {
    private TransitionBase rotateInPass;
    private TransitionBase rotateOutPass;
    private FrameBuffer frameBuffer;
    private float[] matrix;


    public OuterRotateTransition() {
        matrix = new float[16];
        rotateOutPass = new TransitionBase(EncryptShaderUtil.instance.getShaderStringFromAsset("transitions/OuterRotateOutTransition.glsl"));
        rotateInPass = new TransitionBase(EncryptShaderUtil.instance.getShaderStringFromAsset("transitions/OuterRotateInTransition.glsl"));
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        rotateInPass.setProgress(progress);
        rotateOutPass.setProgress(progress);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        rotateInPass.setSize(width, height);
        rotateOutPass.setSize(width, height);
    }


    @Override
    public int renderTexture(int textureId, int nextTextureId) {
        int t = rotateInPass.renderTexture(textureId, nextTextureId);
        // Uses renderToTexture, not renderTexture, so this pass gets no new second texture here;
        // only the rotate-in pass is given nextTextureId.
        t = rotateOutPass.renderToTexture(t);
        return t;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (rotateInPass != null) {
            rotateInPass.destroy();
        }
        if (rotateOutPass != null) {
            rotateOutPass.destroy();
        }
    }
}
