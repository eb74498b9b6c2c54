package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.util.resource.EffectConfigUtil;

/** An image an effect blends over the frame, or its LUT when lut is set; the file is an effect material. */
public class BlendImage {
    public String imageName;
    public int blendMode;
    public float opacity = 1f;
    public boolean lut;
    @JsonIgnore
    public int textureId = -1;

    @JsonIgnore
    public String getImagePath() {
        return EffectConfigUtil.getMaterialFile(imageName).getPath();
    }
}
