package com.prilaren.xefx.bean;

/** A text's bar on the frame timeline: when it shows in the video and how long its animation lasts (µs). */
public class TextBar {
    /** The shortest time a bar can be dragged to. */
    public static final long MIN_DURATION_US = 500_000;

    public int id;
    public String text;
    public String colorString;
    public long stickerDuration;
    public long startTimeInVideo;
    public long endTimeInVideo;
    public long videoDuration;

    public TextBar() {
    }

    /** Starts at the current time and lasts one loop, up to the end of the cut. */
    public TextBar(int id, String text, long stickerDuration, long currentTime, long endTime, long videoDuration) {
        this.id = id;
        this.text = text;
        this.stickerDuration = stickerDuration;
        this.startTimeInVideo = currentTime;
        this.endTimeInVideo = Math.min(currentTime + stickerDuration, endTime);
        this.videoDuration = videoDuration;
    }

    public TextBar(TextBar src) {
        id = src.id;
        text = src.text;
        colorString = src.colorString;
        stickerDuration = src.stickerDuration;
        startTimeInVideo = src.startTimeInVideo;
        endTimeInVideo = src.endTimeInVideo;
        videoDuration = src.videoDuration;
    }

    public long getDurationInVideo() {
        return endTimeInVideo - startTimeInVideo;
    }

    public long getMaxStartTimeInVideo() {
        return Math.max(0, endTimeInVideo - MIN_DURATION_US);
    }

    public long getMinEndTimeInVideo() {
        return Math.min(videoDuration, startTimeInVideo + MIN_DURATION_US);
    }
}
