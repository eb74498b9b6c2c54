package com.prilaren.xefx.bean;

import com.prilaren.xefx.media.MediaType;

import java.io.Serializable;

/** The video or image being edited: its path, size, rotation, the cut range and the video volume. */
public class MediaInfo implements Serializable {
    public MediaType mediaType;
    public String mediaPath;
    public int width;
    public int height;
    public int degree;
    public long startTimeUs;
    public long endTimeUs;
    public float volume = 1f;
    public boolean hasAudioTrack;

    public long getCutDuration() {
        return endTimeUs - startTimeUs;
    }

    public int getRotatedWidth() {
        return degree == 90 || degree == 270 ? height : width;
    }

    public int getRotatedHeight() {
        return degree == 90 || degree == 270 ? width : height;
    }

    /** Width over height as shown. */
    public float getSizeRatio() {
        return getRotatedWidth() * 1f / getRotatedHeight();
    }
}
