package com.prilaren.googleanalysis.debug.bean;

/** One recorded event, as saved in debug_event_record.json. */
public class EventRecord {
    public String event;
    public String version;
    public long recordTime;
}
