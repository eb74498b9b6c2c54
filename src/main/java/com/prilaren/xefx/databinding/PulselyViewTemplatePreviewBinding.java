/*
 * Presents a RelativeLayout as the root of a view binding, so getRoot and getRootLayout return one
 * and the same object.
 */
package com.prilaren.xefx.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class PulselyViewTemplatePreviewBinding implements ViewBinding {
    private RelativeLayout rootLayout;

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public View getRoot() {
        return getRootLayout();
    }
}
