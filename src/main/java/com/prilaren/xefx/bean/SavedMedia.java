package com.prilaren.xefx.bean;

import com.prilaren.xefx.media.MediaType;

import java.io.Serializable;

/** An exported video: the file with the watermark and the one without, and its size and length. */
public class SavedMedia implements Serializable {
    public MediaType mediaType;
    public String hasWatermarkMedia;
    public String noWatermarkMedia;
    public int width;
    public int height;
    public long durationUs;
}
