package com.prilaren.xefx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.xefx.App;

/** The VIP state that verified purchases set, stored so that it outlasts a restart. */
public class VipManager {

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences("vip_state", Context.MODE_PRIVATE);
    }

    public static boolean isLocalVip() {
        return prefs().getBoolean("vip", false);
    }

    public static void setVip(boolean vip) {
        prefs().edit().putBoolean("vip", vip).apply();
    }
}
