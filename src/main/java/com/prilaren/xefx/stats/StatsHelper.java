/*
 * Thin static pass-throughs that forward each statistics call to EventTracker with its arguments
 * unchanged. The overloads choose among its plain, versioned, media-type and stat-log entry points
 * by the shape of the arguments.
 */
package com.prilaren.xefx.stats;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

/** Statistics calls of the template and water-flow screens; they go through EventTracker. */
public class StatsHelper {

    public static void sendEvent(String category, String event) {
        EventTracker.sendEvent(category, event);
    }

    /**
     * The three-string form goes to the versioned call, not the plain one, so the version reaches
     * the tracker.
     */
    public static void sendEvent(String category, String event, String version) {
        EventTracker.sendVersionEvent(category, event, version);
    }

    public static void sendEvent(MediaType mediaType, String event, String version) {
        EventTracker.sendEvent(mediaType, event, version);
    }

    public static void sendStatEvent(String event) {
        EventTracker.logStat(event);
    }

    public static void sendStatEvent(String category, String event) {
        EventTracker.logStat(category, event);
    }

    public static void sendVersionEvent(String event, String version) {
        EventTracker.sendVersionEvent(event, version);
    }
}
