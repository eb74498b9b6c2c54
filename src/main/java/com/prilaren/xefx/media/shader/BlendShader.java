package com.prilaren.xefx.media.shader;

/**
 * Blends an overlay texture over a base texture in one blend mode, at an opacity.
 */
public class BlendShader extends ShaderProgram {
    private final int blendMode;

    public BlendShader(int blendMode) {
        super("blend_vs", "blend_fs_" + blendMode, FOLDER);
        this.blendMode = blendMode;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public void blend(int base, int overlay, float opacity) {
        apply(base, overlay, opacity);
    }

    public void apply(int base, int overlay, float opacity) {
        use();
        bindTexture(0, base, false, "inputImageTexture");
        bindTexture(1, overlay, false, "inputImageTexture2");
        setFloat("opacity", opacity);
        drawQuad(null, null);
    }
}
