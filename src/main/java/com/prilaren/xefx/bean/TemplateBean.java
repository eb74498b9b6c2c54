package com.prilaren.xefx.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A sample video of template_config_v2.json: url is the video under v/, effects the "pack/res"
 * resources it needs, effectType 0 sticker, 1 sky, 2 effect.
 */
public class TemplateBean {
    public String url;
    public String name;
    public int effectType;
    public String videoName;
    public String imageName;
    public String lutName;
    public String coverName;
    public List<String> effects;

    public String getUrl() {
        return url;
    }

    public List<String> getEffects() {
        return effects == null ? new ArrayList<>() : effects;
    }
}
