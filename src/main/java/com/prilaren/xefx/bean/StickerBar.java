package com.prilaren.xefx.bean;

/** A sticker's bar on the frame timeline: when it shows in the video and how long one loop of it lasts (µs). */
public class StickerBar {
    /** The shortest time a bar can be dragged to. */
    public static final long MIN_DURATION_US = 500_000;

    public int id;
    public String imagePath;
    public String colorString;
    public long stickerDuration;
    public long startTimeInVideo;
    public long endTimeInVideo;
    public long videoDuration;

    public StickerBar() {
    }

    /** Starts at the current time and lasts one loop, up to the end of the cut. */
    public StickerBar(int id, String imagePath, long stickerDuration, long currentTime, long endTime, long videoDuration) {
        this.id = id;
        this.imagePath = imagePath;
        this.stickerDuration = stickerDuration;
        this.startTimeInVideo = currentTime;
        this.endTimeInVideo = Math.min(currentTime + stickerDuration, endTime);
        this.videoDuration = videoDuration;
    }

    public StickerBar(StickerBar src) {
        id = src.id;
        imagePath = src.imagePath;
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
