package com.prilaren.xefx.media.shader;

/**
 * Prepares the frame for the lookup, mask and blend passes that follow it.
 */
public class MaskFilter extends ShaderProgram {

    public MaskFilter() {
        super("mask_vs", "mask_fs", FOLDER);
    }

    public void apply(int texture) {
        use();
        bindTexture(0, texture, false, "inputImageTexture");
        drawQuad(null, null);
    }
}
