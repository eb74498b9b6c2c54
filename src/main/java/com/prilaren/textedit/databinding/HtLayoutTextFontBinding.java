/*
 * Gives a caller-inflated RelativeLayout a ViewBinding wrapper with no child fields. Construction
 * goes through bind only, because the constructor is private.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class HtLayoutTextFontBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    private HtLayoutTextFontBinding(@NonNull RelativeLayout rootView) {
        this.rootLayout = rootView;
    }

    @NonNull
    public static HtLayoutTextFontBinding bind(@NonNull View rootView) {
        // The cast is the only check made; a root of another class throws ClassCastException.
        return new HtLayoutTextFontBinding((RelativeLayout) rootView);
    }

    @NonNull
    public RelativeLayout getRootView(){
        return rootLayout;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRootView();
    }
}
