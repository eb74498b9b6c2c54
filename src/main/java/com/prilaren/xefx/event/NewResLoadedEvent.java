package com.prilaren.xefx.event;

/** Posted when a newer new_res_config.json was loaded. */
public class NewResLoadedEvent {
}
