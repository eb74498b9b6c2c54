package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.TextBar;

/** Asks FramePanel to update its bar list. */
public class RemoveTextBarEvent {
    public final TextBar textBar;

    public RemoveTextBarEvent(TextBar textBar) {
        this.textBar = textBar;
    }
}
