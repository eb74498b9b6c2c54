package com.prilaren.xefx.event;

import org.greenrobot.eventbus.EventBus;

/** The bus the resource managers post their update events on: the app's default EventBus. */
public class CustomEventBus {
    public static EventBus get() {
        return EventBus.getDefault();
    }
}
