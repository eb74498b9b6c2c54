package com.prilaren.texteditassist.common;

/** An EventBus event of the text editor: type 1 pro font, 2 pro animation, 3 VIP button. */
public class HTBaseEvent {
    public String data;
    public int type;

    public HTBaseEvent(String data, int type) {
        this.data = data;
        this.type = type;
    }
}
