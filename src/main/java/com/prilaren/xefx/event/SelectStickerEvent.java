package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.bean.TextBar;

/** A sticker or text on the video was selected (with its bar) or the selection was cleared. */
public class SelectStickerEvent {
    public final boolean selected;
    public StickerBar stickerBar;
    public TextBar textBar;

    public SelectStickerEvent(boolean selected) {
        this.selected = selected;
    }

    public SelectStickerEvent(boolean selected, StickerBar stickerBar) {
        this.selected = selected;
        this.stickerBar = stickerBar;
    }

    public SelectStickerEvent(boolean selected, TextBar textBar) {
        this.selected = selected;
        this.textBar = textBar;
    }
}
