package com.prilaren.xefx.media.shader;

/**
 * A screen effect of one kind (VHS, blur, film, ...) drawn at a size with its parameters as
 * float uniforms params0, params1, ...
 */
public class MaskShader extends ShaderProgram {

    public enum ShaderKind {
        VHS, VHS2, RADIAL_BLUR, AROUND_BLUR, FILM, BLUR
    }

    private final ShaderKind kind;

    private MaskShader(ShaderKind kind) {
        super("mask_effect_vs", "mask_effect_fs_" + kind.name().toLowerCase(), FOLDER);
        this.kind = kind;
    }

    public static MaskShader createMask(ShaderKind kind) {
        return new MaskShader(kind);
    }

    public ShaderKind getKind() {
        return kind;
    }

    public void draw(int texture, int width, int height, float[] params) {
        use();
        bindTexture(0, texture, false, "inputImageTexture");
        setVec2("iResolution", width, height);
        setParams("params", params);
        drawQuad(null, null);
    }
}
