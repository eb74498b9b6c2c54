/*
 * Holds only the LinearLayout root of a layout the caller has already inflated, with no child
 * fields.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * @desc 用户引导
 */

public final class HtUserGuideEdit2Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    private HtUserGuideEdit2Binding(@NonNull LinearLayout rootView) {
        this.rootLayout = rootView;
    }

    @NonNull
    public static HtUserGuideEdit2Binding bind(@NonNull View rootView) {
        // The cast is the single check: a root of any other class throws ClassCastException, and
        // getRoot later returns this same object.
        return new HtUserGuideEdit2Binding((LinearLayout) rootView);
    }

    @NonNull
    public LinearLayout getRootView(){
        return rootLayout;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRootView();
    }
}
