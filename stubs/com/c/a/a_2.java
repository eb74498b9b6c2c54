// Stand-in for the display-cutout helper library (com.c.a), which no registry serves.
// It answers "no cutout" at once, so callers lay out as on a screen without a notch.
package com.c.a;

import android.app.Activity;

import com.c.a.a.b_2;
import com.c.a.c.d;

public class a_2 {

    /** Reports the activity's cutout for the given screen mode to the listener. */
    public static void a(Activity activity, b_2 mode, d listener) {
        listener.a(new com.c.a.a.a_2());
    }
}
