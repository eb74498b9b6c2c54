/*
 * Wraps the root of an already inflated layout, typed as RelativeLayout rather than the
 * LinearLayout used by the two edit guide bindings. No children are bound.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * @desc 用户引导
 */

public final class HtUserGuidePreview1Binding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    private HtUserGuidePreview1Binding(@NonNull RelativeLayout rootView) {
        this.rootLayout = rootView;
    }

    @NonNull
    public static HtUserGuidePreview1Binding bind(@NonNull View rootView) {
        // Only the root's class is checked, by this cast, which throws ClassCastException on a
        // mismatch.
        return new HtUserGuidePreview1Binding((RelativeLayout) rootView);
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
