package com.prilaren.xefx.bean;

/** A text's bar on the frame timeline; its loop is the text's animation. */
public class TextBar extends TimelineBar {
    public String text;

    public TextBar() {
    }

    public TextBar(int id, String text, long stickerDuration, long currentTime, long endTime, long videoDuration) {
        super(id, stickerDuration, currentTime, endTime, videoDuration);
        this.text = text;
    }

    public TextBar(TextBar src) {
        super(src);
        text = src.text;
    }
}
