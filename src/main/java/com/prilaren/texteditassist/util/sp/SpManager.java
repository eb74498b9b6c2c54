/*
 * A singleton hands out a small wrapper for reading and writing boolean flags in one private
 * SharedPreferences file. AppState.context must be set before getSp is called.
 */
package com.prilaren.texteditassist.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.AppState;

/** The text editor's saved flags, in the SharedPreferences file "ht_sp". */
public class SpManager {

    private static final SpManager instance = new SpManager();

    public static SpManager getInstance() {
        return instance;
    }

    public Sp getSp() {
        // Each call builds a new wrapper. Android caches SharedPreferences per file name, so all
        // wrappers see the same data.
        return new Sp(AppState.context.getSharedPreferences("ht_sp", Context.MODE_PRIVATE));
    }

    public static class Sp {
        private final SharedPreferences prefs;

        Sp(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public void putBoolean(String key, boolean value) {
            // apply updates memory at once and writes to disk in the background. A following
            // getBoolean already sees the new value.
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
