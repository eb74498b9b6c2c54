/*
 * Opens the private app_prefs file once, at class load, and keeps one editor that every writer
 * shares.
 */
package com.prilaren.xefx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.xefx.App;

/** The app's general settings file. */
public class AppPreferences {
    public static final SharedPreferences prefs = App.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    public static final SharedPreferences.Editor prefsEditor = prefs.edit();
}
