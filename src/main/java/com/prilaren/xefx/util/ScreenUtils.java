/*
 * Reads display metrics and system dimension resources through App.context on every call, so
 * nothing is cached and the values follow the current configuration. Conversions round to whole
 * pixels. The display's real height is compared with the metrics height to tell whether the
 * navigation bar takes space.
 */
package com.prilaren.xefx.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.prilaren.xefx.App;

/** Screen sizes and unit conversions from the application Context. */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return App.context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // At density 2.75, 10 dp gives 27.5, which rounds to 28 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    public static int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()));
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** The display height including the system bars. */
    public static int getRealScreenHeight() {
        WindowManager wm = (WindowManager) App.context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    public static int getStatusBarHeight() {
        return dimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return dimen("navigation_bar_height");
    }

    /** 1 when the navigation bar takes screen height (the real height exceeds the usable one), else 0. */
    public static int getNavBarState() {
        return getRealScreenHeight() > metrics().heightPixels ? 1 : 0;
    }

    private static int dimen(String name) {
        Resources res = App.context.getResources();
        // The bar heights are looked up by name in the platform's own resources; a name the system
        // lacks gives id 0 and a height of 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
