package com.prilaren.xefx.media.shader;

/**
 * An animated shape transition over the frame; progress grows from 0 frame by frame.
 */
public class ShapeShader extends ShaderProgram {
    private int width, height;

    public ShapeShader(String shape) {
        super("shape_vs", shape, "effect/shader/");
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void render(int texture, float progress) {
        use();
        bindTexture(0, texture, false, "inputImageTexture");
        setVec2("iResolution", width, height);
        setFloat("progress", progress);
        drawQuad(null, null);
    }
}
