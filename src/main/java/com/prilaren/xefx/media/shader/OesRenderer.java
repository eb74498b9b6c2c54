package com.prilaren.xefx.media.shader;

/**
 * Draws a view's external (OES) texture, such as text or stickers drawn into a Surface, over a
 * frame texture.
 */
public class OesRenderer extends ShaderProgram {

    public OesRenderer() {
        super("oes_vs", "oes_fs", FOLDER);
    }

    public void render(int texture, int oesTexture) {
        use();
        bindTexture(0, texture, false, "inputImageTexture");
        bindTexture(1, oesTexture, true, "inputImageTexture2");
        drawQuad(null, null);
    }
}
