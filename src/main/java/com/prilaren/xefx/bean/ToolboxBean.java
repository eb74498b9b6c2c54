package com.prilaren.xefx.bean;

import com.prilaren.utils.RegionUtils;

/** A toolbox card on the main screen: its tool, icon drawable, looping preview video and names. */
public class ToolboxBean {
    public ToolType type;
    public String icon;
    public String video;
    public String name;
    public String nameCN;
    public String nameTC;
    public String nameJP;
    /** The preview frame shown before the video plays, in ms. */
    public long frameTime;

    public String getNameByLanguage() {
        return RegionUtils.byLanguage(name, nameCN, nameTC, nameJP);
    }

    /** Glide's frame option takes microseconds. */
    public long getFrameTime() {
        return frameTime * 1000;
    }
}
