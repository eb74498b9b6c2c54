/*
 * Opens the debug dialog through a hidden gesture. setTrigger hooks a view, five quick clicks on
 * it lead to showDialog, and clearTrigger closes any open dialog and drops the view. All state is
 * static and gated by the enabled flag set in init. The view and the dialog are held only through
 * weak references.
 */
package com.prilaren.debug;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.prilaren.googleanalysis.debug.DebugAnalytics;

import java.lang.ref.WeakReference;

public class DebugTrigger {

    private static boolean enabled;

    private static long lastClickTime;
    private static int clickCount;

    private static WeakReference<View> triggerView;
    private static WeakReference<Dialog> dialogRef;

    public static void clearTrigger() {
        if (!enabled) return;

        dismissDialog();

        // The click listener stays on the view but does nothing afterwards, because it returns
        // early when triggerView is null.
        if (triggerView != null) {
            triggerView.clear();
            triggerView = null;
        }
    }

    public static void setTrigger(View view) {
        if (!enabled) return;
        if (view == null) return;

        triggerView = new WeakReference<>(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static triggerView rather than v, so a click uses the context of the
                // most recently set view.
                if (triggerView == null || triggerView.get() == null) return;
                Context context = triggerView.get().getContext();
                onTriggerClick(context);
            }
        });
    }

    public static void init(boolean enabled, Application application) {
        DebugTrigger.enabled = enabled;

        DebugAnalytics.setEnabled(enabled);
    }

    // Opens the debug dialog after 5 clicks, each within 500 ms of the previous one
    private static void onTriggerClick(Context context) {
        if (!enabled) return;

        long now = System.currentTimeMillis();
        // Example: clicks at 0, 300, 700, 1100 and 1400 ms count 1 to 5 and open the dialog. A gap
        // of 600 ms resets the count, so that click counts as 1. The first click always resets,
        // since lastClickTime starts at 0.
        if (now - lastClickTime > 500) {
            clickCount = 0;
        }
        lastClickTime = now;

        clickCount++;
        if (clickCount < 5) {
            return;
        }
        // After a dialog opens, another five quick clicks are needed for the next one.
        clickCount = 0;

        showDialog(context);
    }

    private static void dismissDialog() {
        if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
            dialogRef.get().dismiss();
            dialogRef.clear();
        }
        dialogRef = null;
    }

    private static void showDialog(Context context) {
        if (context == null) return;
        // Only themed contexts, such as an Activity, are used to build the dialog.
        if (!(context instanceof ContextThemeWrapper)) return;

        // Closes a dialog that is still showing before tracking the new one.
        dismissDialog();

        DebugDialog dialog = new DebugDialog(context);
        dialogRef = new WeakReference<>(dialog);
        try {
            // The local dialog variable keeps the object reachable, so get() returns it here. Any
            // exception from show() is printed instead of propagated.
            dialogRef.get().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
