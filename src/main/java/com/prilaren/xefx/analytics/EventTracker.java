/*
 * Wraps the analytics library in many public entry points that all lead into three private send
 * overloads, one per AnalysisTracker call: event only, category plus event, or category, event and
 * label. Many public names are aliases with identical bodies, so choosing between them changes
 * nothing that is sent. Overloads taking a MediaType turn it into the category through category().
 * sendResEvent builds its event name from a resource kind and name.
 */
package com.prilaren.xefx.analytics;

import com.prilaren.googleanalysis.AnalysisTracker;
import com.prilaren.xefx.media.MediaType;

/**
 * The app's analytics calls, under the names its screens use. Each hands its event to
 * AnalysisTracker: an event alone, with a category, or with a category and a label (the version
 * or action); media events take the media type's name as their category.
 */
public class EventTracker {

    private static void send(String event) {
        AnalysisTracker.logEvent(event);
    }

    private static void send(String category, String event) {
        AnalysisTracker.logEventWithCategory(category, event);
    }

    private static void send(String category, String event, String label) {
        AnalysisTracker.logEventWithLabel(category, event, label);
    }

    /**
     * A null media type gives an empty category instead of failing; otherwise the enum constant's
     * declared name from name() is used.
     */
    private static String category(MediaType mediaType) {
        return mediaType == null ? "" : mediaType.name();
    }

    public static void logDefaultEvent(String event) {
        send(event);
    }

    /**
     * The two-argument form goes to send(category, event), so here event fills the category slot
     * and version becomes the event name.
     */
    public static void logDefaultEventWithVersion(String event, String version) {
        send(event, version);
    }

    public static void logDefaultVersionedEvent(String event, String version) {
        send(event, version);
    }

    public static void logEvent(String category, String event) {
        send(category, event);
    }

    public static void logEvent(String category, String event, String version) {
        send(category, event, version);
    }

    public static void logEvent(MediaType mediaType, String event, String version) {
        send(category(mediaType), event, version);
    }

    public static void logEventWithVersion(String category, String event, String version) {
        send(category, event, version);
    }

    public static void logMediaEvent(MediaType mediaType, String event, String version) {
        send(category(mediaType), event, version);
    }

    public static void logResourceEvent(String category, String event) {
        send(category, event);
    }

    /**
     * Like the other two-string forms without a category, this reports event in the category slot
     * and version as the event.
     */
    public static void logSimpleEvent(String event, String version) {
        send(event, version);
    }

    public static void logStat(String event) {
        send(event);
    }

    public static void logStat(String category, String event) {
        send(category, event);
    }

    public static void logStatEvent(String category, String event) {
        send(category, event);
    }

    public static void logVersionedEvent(String category, String event, String version) {
        send(category, event, version);
    }

    public static void logVersionedEvent(MediaType mediaType, String event, String version) {
        send(category(mediaType), event, version);
    }

    public static void sendEvent(String category, String event) {
        send(category, event);
    }

    public static void sendEvent(MediaType mediaType, String event, String version) {
        send(category(mediaType), event, version);
    }

    /**
     * Despite the name, this takes the same path as every other method here, through
     * AnalysisTracker.logEvent.
     */
    public static void sendFirebaseEvent(String event) {
        send(event);
    }

    public static void sendFirebaseEvent(String category, String event) {
        send(category, event);
    }

    public static void sendGlobalEvent(String event, String version) {
        send(event, version);
    }

    public static void sendMediaEvent(MediaType mediaType, String event, String version) {
        send(category(mediaType), event, version);
    }

    public static void sendResEvent(String category, String event) {
        send(category, event);
    }

    /** A resource (kind and name) shown, clicked, applied or saved while editing that media. */
    public static void sendResEvent(MediaType mediaType, String kind, String name, String action) {
        // Joins kind and name with an underscore and sends the action as the label; for example
        // kind filter, name Warm and action click give event filter_Warm with label click, under
        // the media's category.
        send(category(mediaType), kind + "_" + name, action);
    }

    public static void sendVersionEvent(String event, String version) {
        send(event, version);
    }

    public static void sendVersionEvent(String category, String event, String version) {
        send(category, event, version);
    }

    public static void sendVersionEvent(MediaType mediaType, String event, String version) {
        send(category(mediaType), event, version);
    }

    public static void trackEvent(String category, String event, String version) {
        send(category, event, version);
    }

    /**
     * Sends event as the category and version as the event, as the other two-string forms do.
     */
    public static void trackEventNoTitle(String event, String version) {
        send(event, version);
    }
}
