package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.StickerBar;

/** Asks FramePanel to update its bar list. */
public class RemoveStickerBarEvent {
    public final StickerBar stickerBar;

    public RemoveStickerBarEvent(StickerBar stickerBar) {
        this.stickerBar = stickerBar;
    }
}
