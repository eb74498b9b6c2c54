package com.prilaren.utils;

import android.content.Context;

/** The application Context for the SDK parts; set at start-up. */
public class AppContext {
    public static Context context;
}
