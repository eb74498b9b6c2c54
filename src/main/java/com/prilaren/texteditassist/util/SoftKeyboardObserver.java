package com.prilaren.texteditassist.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Reports the soft keyboard showing and hiding from the window's visible frame. */
public class SoftKeyboardObserver {

    public interface KeyboardListener {
        /** keyboardHeight is the bottom of the visible frame while the keyboard covers the rest. */
        void onKeyboardStateChanged(int keyboardHeight, boolean isKeyboardShown, View keyBoardView);
    }

    public static void attach(Activity activity, KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        final boolean[] shown = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            root.getWindowVisibleDisplayFrame(rect);
            int height = root.getHeight();
            boolean isShown = height - rect.bottom > height / 4;
            if (isShown != shown[0]) {
                shown[0] = isShown;
                listener.onKeyboardStateChanged(rect.bottom, isShown, root);
            }
        });
    }
}
