package com.prilaren.googleanalysis.debug.bean;

import java.util.ArrayList;
import java.util.List;

/** The events seen under one version, as saved in debug_version_record.json. */
public class VersionRecord {
    public String version;
    public List<VersionEvent> eventList;

    /** Adds the event under this version unless it is there already. */
    public void addEvent(String event) {
        VersionEvent e = new VersionEvent();
        e.version = version;
        e.event = event;
        addEvent(e);
    }

    public void addEvent(VersionEvent e) {
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        for (VersionEvent ei : eventList) {
            if (ei.equalsObj(e)) {
                return;
            }
        }
        eventList.add(e);
    }

    public void activeEvents(boolean active) {
        if (eventList != null) {
            for (VersionEvent e : eventList) {
                e.active = active;
            }
        }
    }
}
