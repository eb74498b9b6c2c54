package com.prilaren.xefx.bean;

/** A bar on the frame timeline: when its text or sticker shows in the video and how long one loop lasts (µs). */
public class TimelineBar {
    /** The shortest time a bar can be dragged to. */
    public static final long MIN_DURATION_US = 500_000;

    public int id;
    public String colorString;
    public long stickerDuration;
    public long startTimeInVideo;
    public long endTimeInVideo;
    public long videoDuration;

    TimelineBar() {
    }

    /** Starts at the current time and lasts one loop, up to the end of the cut. */
    TimelineBar(int id, long stickerDuration, long currentTime, long endTime, long videoDuration) {
        this.id = id;
        this.stickerDuration = stickerDuration;
        this.startTimeInVideo = currentTime;
        this.endTimeInVideo = Math.min(currentTime + stickerDuration, endTime);
        this.videoDuration = videoDuration;
    }

    TimelineBar(TimelineBar src) {
        id = src.id;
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
