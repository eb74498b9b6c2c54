package com.prilaren.xefx.event;

/** The frame timeline was scrolled to previewTimeUs; reverse when it moved back. */
public class ScrollFramesEvent {
    public final boolean reverse;
    public final long previewTimeUs;

    public ScrollFramesEvent(boolean reverse, long previewTimeUs) {
        this.reverse = reverse;
        this.previewTimeUs = previewTimeUs;
    }
}
