// Stand-in for the display-cutout helper library (com.c.a), which no registry serves.
// It answers "no cutout", so callers lay out as on a screen without a notch. Like a real query, which
// reads the window's insets, the answer comes once the window's views are attached and laid out.
package com.c.a;

import android.app.Activity;

import com.c.a.a.b_2;
import com.c.a.c.d;

public class a_2 {

    /** Reports the activity's cutout for the given screen mode to the listener. */
    public static void a(Activity activity, b_2 mode, d listener) {
        activity.getWindow().getDecorView().post(() -> listener.a(new com.c.a.a.a_2()));
    }
}
