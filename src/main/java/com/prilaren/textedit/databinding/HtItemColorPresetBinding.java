/*
 * Inflates or wraps the ht_item_color_preset layout and exposes its root plus a single child
 * RelativeLayout, presetLayout. The inflate overloads funnel into bind, which performs the one
 * lookup and throws if that child is absent.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.AppResource;

public final class HtItemColorPresetBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final RelativeLayout presetLayout;

    private HtItemColorPresetBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout presetLayout) {
        this.rootLayout = rootView;
        this.presetLayout = presetLayout;
    }

    @NonNull
    public static HtItemColorPresetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HtItemColorPresetBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the new item's root instead of parent, while a
        // non-null parent still supplies its layout params. Attachment happens below, and only on
        // request.
        View root = inflater.inflate(AppResource.LayoutIds.ht_item_color_preset, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HtItemColorPresetBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // presetLayout is the view carrying the content_layout id. Other bindings look up the
            // same id name under other view types, each resolved within its own layout.
            id = AppResource.ResourceIds.content_layout;
            RelativeLayout presetLayout = rootView.findViewById(id);
            if (presetLayout == null) {
                break missingId;
            }

            return new HtItemColorPresetBinding((RelativeLayout) rootView, presetLayout);
        }
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public RelativeLayout getRootView() {
        return rootLayout;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRootView();
    }
}
