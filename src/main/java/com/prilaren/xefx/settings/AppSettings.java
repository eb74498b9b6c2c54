package com.prilaren.xefx.settings;

import com.prilaren.xefx.util.AppPreferences;

/** The length, in seconds (1 to 30), of the video an image is turned into; 15 unless set. */
public class AppSettings {
    public static float getImageDuration() {
        return AppPreferences.prefs.getFloat("image_duration", 15f);
    }

    public static void setImageDuration(float seconds) {
        AppPreferences.prefsEditor.putFloat("image_duration", seconds).apply();
    }
}
