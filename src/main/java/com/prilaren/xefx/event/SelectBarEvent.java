package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.bean.TextBar;

/** A bar was picked on the frame timeline; one of the two bars is set. */
public class SelectBarEvent {
    public StickerBar stickerBar;
    public TextBar textBar;

    public SelectBarEvent(StickerBar stickerBar) {
        this.stickerBar = stickerBar;
    }

    public SelectBarEvent(TextBar textBar) {
        this.textBar = textBar;
    }
}
