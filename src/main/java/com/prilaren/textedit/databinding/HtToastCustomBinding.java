/*
 * Wraps a caller-inflated view whose root is a LinearLayout, unlike most bindings here, which use
 * RelativeLayout. No child views are looked up.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class HtToastCustomBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    private HtToastCustomBinding(@NonNull LinearLayout rootView) {
        this.rootLayout = rootView;
    }

    @NonNull
    public static HtToastCustomBinding bind(@NonNull View rootView) {
        // A root that is not a LinearLayout throws ClassCastException at this cast.
        return new HtToastCustomBinding((LinearLayout) rootView);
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
