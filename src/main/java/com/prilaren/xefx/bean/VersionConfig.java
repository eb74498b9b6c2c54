package com.prilaren.xefx.bean;

/** version_config.json: the version of each config; a manager downloads its config when the CDN's is newer. */
public class VersionConfig {
    public int newResVersion;
    public int musicVersion;
    public int effectVersion;
    public int templateVersion;
    public int skyVersion;
    public int stickerVersion;
    public int filterVersion;
    public int ratingVersion;
    public int subVersion;
    public int cpuConfigVersion;
}
