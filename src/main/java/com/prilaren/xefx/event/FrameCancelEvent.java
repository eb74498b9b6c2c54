package com.prilaren.xefx.event;

/** Posted by FramePanel; mode is the frame panel's edit mode (2 stickers, 3 texts). */
public class FrameCancelEvent {
    public final int mode;

    public FrameCancelEvent(int mode) {
        this.mode = mode;
    }
}
