package com.prilaren.xefx.bean;

/** A sticker's bar on the frame timeline; its loop is one run of the sticker's frames. */
public class StickerBar extends TimelineBar {
    public String imagePath;

    public StickerBar() {
    }

    public StickerBar(int id, String imagePath, long stickerDuration, long currentTime, long endTime, long videoDuration) {
        super(id, stickerDuration, currentTime, endTime, videoDuration);
        this.imagePath = imagePath;
    }

    public StickerBar(StickerBar src) {
        super(src);
        imagePath = src.imagePath;
    }
}
