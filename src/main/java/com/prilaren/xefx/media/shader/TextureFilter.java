package com.prilaren.xefx.media.shader;

import java.nio.FloatBuffer;

/**
 * Draws a texture, optionally through a second one (a lookup table or a mask) mixed in at the
 * given intensity. A second texture of -1 draws the first as it is.
 */
public class TextureFilter extends ShaderProgram {

    public TextureFilter() {
        super("texture_vs", "texture_fs", FOLDER);
    }

    public void draw(FloatBuffer vertices, FloatBuffer texCoords, float[] matrix, int texture,
                     int texture2, float intensity, boolean flip) {
        use();
        bindTexture(0, texture, false, "inputImageTexture");
        bindTexture(1, texture2, false, "inputImageTexture2");
        setInt("hasTexture2", texture2 != -1 ? 1 : 0);
        setFloat("intensity", intensity);
        setInt("flip", flip ? 1 : 0);
        setMatrix("uMVPMatrix", matrix);
        drawQuad(vertices, texCoords);
    }
}
