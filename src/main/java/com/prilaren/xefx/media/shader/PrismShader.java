package com.prilaren.xefx.media.shader;

import java.nio.FloatBuffer;

/**
 * Draws one prism pass: the source scaled by its transform at the pass alpha.
 */
public class PrismShader extends ShaderProgram {

    public PrismShader() {
        super("prism_vs", "prism_fs", "effect/shader/");
    }

    public void draw(int texture, int width, int height, FloatBuffer texCoords, float[] transform, float alpha) {
        use();
        bindTexture(0, texture, false, "inputImageTexture");
        setVec2("iResolution", width, height);
        setMatrix("uMVPMatrix", transform);
        setFloat("alpha", alpha);
        drawQuad(null, texCoords);
    }
}
