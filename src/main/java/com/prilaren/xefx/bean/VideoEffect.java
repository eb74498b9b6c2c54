/*
 * Describes one effect video layer: the material file it plays, opacity, blend mode, crop flag,
 * blend images, shader and parameters. Helpers resolve the file under the material folder and
 * split the blend images into LUT ones and effect ones.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.util.resource.EffectConfigUtil;

import java.util.List;

/** An effect video (an effect material) blended over the frame, with its LUTs, blends and shader. */
public class VideoEffect {
    public String fileName;
    public float opacity = 1f;
    public int blendMode;
    public boolean crop;
    public List<BlendImage> blendImages;
    public LayerShader layerShader;
    public EffectParams effectParams;

    @JsonIgnore
    public String getVideoSDPath() {
        // A null fileName yields null rather than a path.
        return fileName == null ? null : EffectConfigUtil.getMaterialFile(fileName).getPath();
    }

    @JsonIgnore
    public boolean isExist() {
        // A null name gives false without touching the file system.
        return fileName != null && EffectConfigUtil.getMaterialFile(fileName).exists();
    }

    public boolean hasEffectParam() {
        return effectParams != null;
    }

    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return BlendImages.select(blendImages, true);
    }

    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return BlendImages.select(blendImages, false);
    }
}
