package com.prilaren.xefx.event;

import com.prilaren.xefx.bean.TextBar;

/** Asks FramePanel to update its bar list. */
public class AddTextBarEvent {
    public final TextBar textBar;

    public AddTextBarEvent(TextBar textBar) {
        this.textBar = textBar;
    }
}
