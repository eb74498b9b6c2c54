package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.media.shader.effect.EffectPass;
import com.prilaren.xefx.util.resource.EffectConfigUtil;

import java.util.List;

/** A prism effect: background and foreground videos (effect materials), its shader passes, LUTs and blends. */
public class PrismEffect {
    public PrismVideo bgVideo;
    public PrismVideo fgVideo;
    public List<BlendImage> blendImages;
    /** The prism's shader passes. */
    public List<EffectPass> prismShapes;

    public static class PrismVideo {
        public String videoName;
        /** Seconds into the clip for a still frame; -1 is the middle of the clip. */
        public float staticFrameTime = -1;
    }

    public boolean hasShapes() {
        return prismShapes != null && !prismShapes.isEmpty();
    }

    @JsonIgnore
    public String getBgVideoSDPath() {
        return bgVideo == null ? null : EffectConfigUtil.getMaterialFile(bgVideo.videoName).getPath();
    }

    @JsonIgnore
    public String getFgVideoSDPath() {
        return fgVideo == null ? null : EffectConfigUtil.getMaterialFile(fgVideo.videoName).getPath();
    }

    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return BlendImages.select(blendImages, true);
    }
}
