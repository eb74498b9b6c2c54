package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/** A frame-sequence sticker effect: its frames are the material folder srcDir (a zip on the CDN). */
public class StickerEffect {
    public String srcDir;
    public List<BlendImage> blendImages;

    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return BlendImages.select(blendImages, true);
    }
}
