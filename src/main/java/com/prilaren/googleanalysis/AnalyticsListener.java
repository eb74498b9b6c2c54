/*
 * Receiver to which AnalysisTracker forwards each event, with optional category and label.
 */
package com.prilaren.googleanalysis;

public interface AnalyticsListener {
    void logEvent(String action);
    void logEventWithCategory(String category, String action);
    void logEventWithLabel(String category, String action, String label);
}
