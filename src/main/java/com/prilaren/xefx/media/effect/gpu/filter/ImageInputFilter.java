package com.prilaren.xefx.media.effect.gpu.filter;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.media.geometry.GlUtil;

/**
 * A two-input blend whose second input is a fixed image asset: the frame arriving on slot 0 is
 * drawn with the image on slot 1.
 */
public class ImageInputFilter extends BaseFilter {
    private final TwoInputFilter blend;
    private final String imageAsset;
    private int imageTexture = -1;

    public ImageInputFilter(TwoInputFilter blend, String imageAsset) {
        super(null);
        this.blend = blend;
        this.imageAsset = imageAsset;
    }

    @Override
    public void init() {
        blend.init();
        imageTexture = GlUtil.loadTexture(EncryptShaderUtil.instance.getImageFromAsset(imageAsset), true);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        blend.setSize(width, height);
    }

    @Override
    protected int draw() {
        blend.inputs[0] = inputs[0];
        blend.inputs[1] = imageTexture;
        return blend.draw();
    }

    @Override
    public void release() {
        blend.release();
        GlUtil.deleteTexture(imageTexture);
        imageTexture = -1;
    }
}
