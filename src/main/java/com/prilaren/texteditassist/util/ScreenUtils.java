/*
 * Reads screen metrics and system dimensions in pixels. Most values come from the system
 * Resources, which ignore app-level configuration. getRealScreenHeight instead goes through
 * AppState.context, which must already be set.
 */
package com.prilaren.texteditassist.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prilaren.AppState;

/** Screen sizes and unit conversions for the text editor. */
public class ScreenUtils {

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel. Example: 10dp at density 2.75 gives 27.5, which rounds to
        // 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getRealScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppState.context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes system decoration, unlike the usable height in the system
        // display metrics.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        return getDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return getDimen("navigation_bar_height");
    }

    /** 1 when a navigation bar takes screen height (real height above the usable height), else 0. */
    public static int getNavBarState() {
        int usable = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Example: real height 2400, usable height 2256 and navigation bar 144 give a difference
        // of 144, which is at least 144, so the result is 1. A bar height of 0 always gives 0.
        return getRealScreenHeight() - usable >= getNavigationBarHeight() && getNavigationBarHeight() > 0 ? 1 : 0;
    }

    private static int getDimen(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        // When the platform defines no such dimen, getIdentifier returns 0, and this returns 0
        // instead of throwing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
