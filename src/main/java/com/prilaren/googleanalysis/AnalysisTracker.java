/*
 * Static fan-out point for analytics: each log call goes first to the registered listener, if
 * there is one, and then to DebugAnalytics, which drops it unless debug recording is on. The two
 * value variants have no listener counterpart, so they reuse the listener's category and label
 * calls.
 */
package com.prilaren.googleanalysis;

import com.prilaren.googleanalysis.debug.DebugAnalytics;

/** Hands each event to the analytics service's listener, when one is set, and to DebugAnalytics. */
public class AnalysisTracker {
    /**
     * One process-wide listener; setListener replaces it, and null stops forwarding.
     */
    private static AnalyticsListener listener;

    public static void setListener(AnalyticsListener listener) {
        AnalysisTracker.listener = listener;
    }

    public static void logEvent(String action) {
        if (listener != null) {
            listener.logEvent(action);
        }
        DebugAnalytics.logEvent(action);
    }

    public static void logEventWithCategory(String category, String action) {
        if (listener != null) {
            listener.logEventWithCategory(category, action);
        }
        DebugAnalytics.logEventWithCategory(category, action);
    }

    public static void logEventWithLabel(String category, String action, String label) {
        if (listener != null) {
            listener.logEventWithLabel(category, action, label);
        }
        DebugAnalytics.logEventWithLabel(category, action, label);
    }

    /**
     * Trims, then turns spaces, apostrophes, ampersands and hyphens into underscores, e.g. " Kid's
     * A&B-1 " becomes "Kid_s_A_B_1"; a null source throws.
     */
    public static String sanitize(String source) {
        source = source.trim().replaceAll(" ", "_").replaceAll("'", "_").replaceAll("&", "_").replaceAll("-", "_");
        return source;
    }

    public static void logEventWithValue(String category, String action) {
        if (listener != null) {
            listener.logEventWithCategory(category, action);
        }
        // The debug path files the category as the event and the action as its version.
        DebugAnalytics.logEventWithValue(category, action);
    }

    public static void logEventWithValueAndLabel(String category, String action, String label) {
        if (listener != null) {
            listener.logEventWithLabel(category, action, label);
        }
        DebugAnalytics.logEventWithLabel(category, action, label);
    }

}
