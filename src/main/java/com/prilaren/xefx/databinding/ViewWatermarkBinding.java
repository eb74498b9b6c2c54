/*
 * Keeps one RelativeLayout as its root view; getRoot forwards to getRootLayout so callers
 * expecting a ViewBinding get that layout.
 */
package com.prilaren.xefx.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewWatermarkBinding implements ViewBinding {
    private RelativeLayout rootLayout;

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public View getRoot() {
        return getRootLayout();
    }
}
