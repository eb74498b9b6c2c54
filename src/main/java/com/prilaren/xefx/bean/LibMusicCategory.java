package com.prilaren.xefx.bean;

import java.util.List;

/** A category of the music library. */
public class LibMusicCategory {
    public String category;
    public String categoryZh;
    public String categoryTc;
    public String categoryJp;
    public List<LibMusic> musics;
}
