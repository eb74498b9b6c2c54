package com.prilaren.xefx.media.shader;

import java.nio.FloatBuffer;

/**
 * Copies an external (OES) texture, such as a decoded video frame, through its texture and
 * position matrices.
 */
public class PassShader extends ShaderProgram {

    public PassShader() {
        super("pass_vs", "pass_fs", FOLDER);
    }

    public void draw(int texture, float[] texMatrix, float[] mvpMatrix) {
        draw(texture, texMatrix, mvpMatrix, null);
    }

    public void draw(int texture, float[] texMatrix, float[] mvpMatrix, FloatBuffer texCoords) {
        use();
        bindTexture(0, texture, true, "inputImageTexture");
        setMatrix("uTexMatrix", texMatrix);
        setMatrix("uMVPMatrix", mvpMatrix);
        drawQuad(null, texCoords);
    }
}
