package com.prilaren.xefx.media.shader;

import java.nio.FloatBuffer;

/**
 * Draws a still image texture with its crop coordinates.
 */
public class ImageShader extends ShaderProgram {

    public ImageShader() {
        super("image_vs", "image_fs", FOLDER);
    }

    public void draw(int texture, float[] texMatrix, float[] mvpMatrix, FloatBuffer texCoords) {
        use();
        bindTexture(0, texture, false, "inputImageTexture");
        setMatrix("uTexMatrix", texMatrix);
        setMatrix("uMVPMatrix", mvpMatrix);
        drawQuad(null, texCoords);
    }
}
