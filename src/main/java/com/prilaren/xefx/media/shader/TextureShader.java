package com.prilaren.xefx.media.shader;

/**
 * The hazy pass: a texture and a mask drawn at a size with the hazy parameters as float uniforms
 * params0, params1, ...
 */
public class TextureShader extends ShaderProgram {

    public TextureShader() {
        super("hazy_vs", "hazy_fs", FOLDER);
    }

    public void draw(int texture, int mask, int width, int height, float[] params) {
        use();
        bindTexture(0, texture, false, "inputImageTexture");
        bindTexture(1, mask, false, "inputImageTexture2");
        setVec2("iResolution", width, height);
        setParams("params", params);
        drawQuad(null, null);
    }
}
