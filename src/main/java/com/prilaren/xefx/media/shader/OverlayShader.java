package com.prilaren.xefx.media.shader;

import java.nio.FloatBuffer;

/**
 * The grain overlay: its parameters are set as float uniforms params0, params1, ...
 */
public class OverlayShader extends ShaderProgram {

    public OverlayShader() {
        super("overlay_vs", "overlay_fs", FOLDER);
    }

    public void draw(int texture, FloatBuffer vertices, FloatBuffer texCoords, float[] params) {
        use();
        bindTexture(0, texture, false, "inputImageTexture");
        setParams("params", params);
        drawQuad(vertices, texCoords);
    }
}
