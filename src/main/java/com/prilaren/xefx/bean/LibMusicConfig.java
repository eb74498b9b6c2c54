package com.prilaren.xefx.bean;

import java.util.List;

/** libmusic_config.json: the music library by category. */
public class LibMusicConfig {
    public int version;
    public List<LibMusicCategory> libMusicCategories;
}
