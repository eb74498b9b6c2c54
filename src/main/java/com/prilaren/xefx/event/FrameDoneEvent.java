package com.prilaren.xefx.event;

/** Posted by FramePanel; mode is the frame panel's edit mode (2 stickers, 3 texts). */
public class FrameDoneEvent {
    public final int mode;

    public FrameDoneEvent(int mode) {
        this.mode = mode;
    }
}
