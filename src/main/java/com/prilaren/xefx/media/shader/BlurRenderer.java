package com.prilaren.xefx.media.shader;

import android.opengl.GLES20;

import com.prilaren.xefx.media.gl.FrameBufferWrapper;

/**
 * Composites the frame with a sky (or image/video) layer: the layer is blurred at a quarter of
 * the size, then drawn over the frame with the bitmap effect and a lookup table of a given type.
 * lutIntensity scales the lookup, layerIntensity the layer. -1 marks a missing input.
 */
public class BlurRenderer extends ShaderProgram {
    private final ShaderProgram blurPass;
    private final FrameBufferWrapper blurFbo = new FrameBufferWrapper();
    private final FrameBufferWrapper outFbo = new FrameBufferWrapper();
    private int width, height;

    public BlurRenderer() {
        super("sky_vs", "sky_fs", FOLDER);
        blurPass = new ShaderProgram("blur_vs", "blur_fs", FOLDER);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int blur(int frame, int effect, int layer, int lut, int lutType,
                    float lutIntensity, float layerIntensity) {
        int w = Math.max(1, width / 4), h = Math.max(1, height / 4);
        blurFbo.setSize(w, h);
        GLES20.glViewport(0, 0, w, h);
        blurPass.use();
        blurPass.bindTexture(0, layer, false, "inputImageTexture");
        blurPass.drawQuad(null, null);
        blurFbo.unbind();

        outFbo.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);
        use();
        bindTexture(0, frame, false, "inputImageTexture");
        bindTexture(1, layer, false, "inputImageTexture2");
        bindTexture(2, blurFbo.getTexture(), false, "inputImageTexture3");
        bindTexture(3, lut, false, "inputImageTexture4");
        bindTexture(4, effect, false, "inputImageTexture5");
        setInt("lutType", lutType);
        setFloat("lutIntensity", lutIntensity);
        setFloat("layerIntensity", layerIntensity);
        drawQuad(null, null);
        outFbo.unbind();
        return outFbo.getTexture();
    }

    @Override
    public void release() {
        super.release();
        blurPass.release();
        blurFbo.release();
        outFbo.release();
    }
}
