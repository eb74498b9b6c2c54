package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.StickerBar;

/** Asks FramePanel to update its bar list. */
public class AddStickerBarEvent {
    public final StickerBar stickerBar;

    public AddStickerBarEvent(StickerBar stickerBar) {
        this.stickerBar = stickerBar;
    }
}
