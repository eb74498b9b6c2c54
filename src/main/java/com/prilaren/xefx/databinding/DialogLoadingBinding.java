/*
 * Exposes a LinearLayout as the binding's root view, through both a typed getter and ViewBinding's
 * getRoot.
 */
package com.prilaren.xefx.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogLoadingBinding implements ViewBinding {
    private LinearLayout rootLayout;

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public View getRoot() {
        // Delegates so both getters return the same view.
        return getRootLayout();
    }
}
