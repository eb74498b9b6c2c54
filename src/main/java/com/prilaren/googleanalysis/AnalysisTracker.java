package com.prilaren.googleanalysis;

public class AnalysisTracker {
    private static AnalyticsListener listener;

    public static void setListener(AnalyticsListener listener) {
    }

    public static void logEvent(String action) {
    }

    public static void logEventWithCategory(String category, String action) {
    }

    public static void logEventWithLabel(String category, String action, String label) {
    }

    /**
     * Trims, then turns spaces, apostrophes, ampersands and hyphens into underscores, so " Rate &
     * Review " becomes "Rate___Review". A null source throws.
     */
    public static String sanitize(String source) {
        source = source.trim().replaceAll(" ", "_").replaceAll("'", "_").replaceAll("&", "_").replaceAll("-", "_");
        return source;
    }

    public static void logEventWithValue(String category, String action) {
    }

    public static void logEventWithValueAndLabel(String category, String action, String label) {
    }

}
