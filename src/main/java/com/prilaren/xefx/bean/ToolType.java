package com.prilaren.xefx.bean;

/** The editor tools a toolbox card or a new resource opens; name is the tool's name in events. */
public enum ToolType {
    SKY("sky"), STICKER("sticker"), DISPERSION("dispersion"), WATER_FLOW("waterflow");

    public final String name;

    ToolType(String name) {
        this.name = name;
    }
}
