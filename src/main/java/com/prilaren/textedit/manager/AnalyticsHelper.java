/*
 * Static pass-through to AnalysisTracker: the one-argument logEvent forwards to
 * AnalysisTracker.logEvent, and every two-argument method forwards its pair unchanged to
 * logEventWithCategory, so those methods differ only in name.
 */
package com.prilaren.textedit.manager;

import com.prilaren.googleanalysis.AnalysisTracker;

public class AnalyticsHelper {
    public static boolean enabled = false;
    public static String eventName = "";
    public static String eventParam = "";

    public static void logEvent(String event) {
        AnalysisTracker.logEvent(event);
    }

    public static void logEventWithCategory(String eventName, String frType) {
        AnalysisTracker.logEventWithCategory(eventName, frType);
    }

    /**
     * Overloads logEvent by arity and sends the same call as sendEvent and eventTextTemplate.
     */
    public static void logEvent(String category, String action) {
        AnalysisTracker.logEventWithCategory(category, action);
    }

    public static void eventTextTemplate(String category, String action) {
        AnalysisTracker.logEventWithCategory(category, action);
    }

    public static void sendEvent(String category, String action) {
        AnalysisTracker.logEventWithCategory(category, action);
    }
}
