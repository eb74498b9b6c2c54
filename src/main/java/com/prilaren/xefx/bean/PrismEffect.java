package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.util.resource.EffectConfigUtil;

import java.util.List;

/** A prism effect: background and foreground videos (effect materials) with its LUTs and blends. */
public class PrismEffect {
    public PrismVideo bgVideo;
    public PrismVideo fgVideo;
    public List<BlendImage> blendImages;

    public static class PrismVideo {
        public String videoName;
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
