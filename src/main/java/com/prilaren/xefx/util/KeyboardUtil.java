/*
 * Both calls get the InputMethodManager from the view's own context. Showing first takes focus,
 * since the keyboard serves the focused view.
 */
package com.prilaren.xefx.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows or hides the soft keyboard for a view. */
public class KeyboardUtil {
    public static void showKeyboard(View view) {
        view.requestFocus();
        imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        // Hiding works through the window token, so the view need not hold focus.
        imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
