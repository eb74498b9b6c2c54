/*
 * Maps analytics calls onto DebugRecorder. A bare action is filed under the "old_version" version.
 * A category prefixes the action as category_action under "old_version". A label serves as the
 * version for category_action. A value call takes the action as the version.
 */
package com.prilaren.googleanalysis.debug;

/**
 * Nothing reaches DebugRecorder until setEnabled(true), which also runs its init and turns on its
 * event records. init ignores repeat calls.
 */
public class DebugAnalytics {

    public static void logEvent(String action) {
        if (!enabled) {
            return;
        }
        DebugRecorder.getInstance().logOldVersionEvent(action);
    }

    public static void logEventWithCategory(String category, String action) {
        if (!enabled) {
            return;
        }
        DebugRecorder.getInstance().logEvent(category, action);
    }

    public static void logEventWithLabel(String category, String action, String label) {
        if (!enabled) {
            return;
        }
        DebugRecorder.getInstance().logTypedEvent(category, action, label);
    }

    public static void logEventWithValue(String category, String action) {
        if (!enabled) {
            return;
        }
        DebugRecorder.getInstance().logVersion(category, action);
    }

    /**
     * Checked before any DebugRecorder call, so while it is false nothing reaches recordVersion,
     * which ignores the recorder's own flag.
     */
    private static boolean enabled = false;

    // 是否启用Debug记录功能
    public static void setEnabled(boolean on) {
        enabled = on;
        // Turning off leaves the recorder initialized, so turning on again only flips the flags.
        DebugRecorder.getInstance().setEnabled(on);
        if (on) {
            DebugRecorder.getInstance().init();
        }
    }

}
