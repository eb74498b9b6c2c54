/*
 * Delegates all drawing to a HyperTranslationPass. It snaps the chosen angle to a multiple of 45°
 * and turns it into a texel offset of −1, 0 or 1 per axis. It eases progress before passing it on.
 * Only the pass receives progress and the offset.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.util.Log;

/**
 * 超级位移
 */
public class HyperTranslationTransition extends TransitionBase {
    private HyperTranslationPass hyperPass;
    private float angle = 0;
    private float cosine;
    private float sine;

    public HyperTranslationTransition() {
        hyperPass = new HyperTranslationPass();
        applyUniforms();
    }

    public HyperTranslationTransition(float angle) {
        hyperPass = new HyperTranslationPass();
        // Snaps to a multiple of π/4. For example, 3π/4 stays 3π/4.
        this.angle = (float) (Math.round(angle / Math.PI * 4) * Math.PI / 4);
        applyUniforms();
    }

    private float sign(float n) {
        // Returns 0 for both 0 and -0, since -0 != 0 is false.
        return n != 0 ? (float) Math.copySign(1f, n) : 0f;
    }

    /**
     * Rounding |cos| and |sin| turns cos(π/2) ≈ 6e-17 into 0 and 0.707 into 1. So the offset is
     * (1, 0) for the default angle 0, (1, 1) at π/4 and (0, 1) at π/2.
     */
    private void applyUniforms() {
        cosine = (float) Math.cos(this.angle);
        sine = (float) Math.sin(this.angle);
        cosine = sign(cosine) * (Math.round(Math.abs(cosine)));
        sine = sign(sine) * (Math.round(Math.abs(sine)));
        float s[] = new float[2];
        s[0] = cosine;
        s[1] = sine;
        hyperPass.setTexelOffset(s);
    }

    @Override
    public void setProgress(float progress) {
        Log.e("HyperTranslation", "setProgress: " + progress);
        // 3p² − 2p³ is smoothstep, and the final value is smoothstep of its cube, so progress 0.5
        // reaches the pass as about 0.043 and 0.8 as about 0.81.
        float squared = progress * progress;
        float smooth = 3 * squared - 2f * progress * squared;
        float smoothCubed = smooth * smooth * smooth;
        float smoothSixth = smoothCubed * smoothCubed;
        hyperPass.setProgress(3f * smoothSixth - 2f * smoothSixth * smoothCubed);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        hyperPass.setSize(width, height);
    }

    @Override
    public int renderTexture(int textureId, int nextTextureId) {
        return hyperPass.renderTexture(textureId, nextTextureId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hyperPass != null) {
            hyperPass.destroy();
        }
    }
}
