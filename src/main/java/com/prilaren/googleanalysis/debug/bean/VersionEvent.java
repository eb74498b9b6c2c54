package com.prilaren.googleanalysis.debug.bean;

import android.text.TextUtils;

/** An event name under a version; active while it is selected for recording every time. */
public class VersionEvent {
    public String version;
    public String event;
    public boolean active;

    public boolean equalsObj(VersionEvent other) {
        return other != null && TextUtils.equals(version, other.version) && TextUtils.equals(event, other.event);
    }
}
