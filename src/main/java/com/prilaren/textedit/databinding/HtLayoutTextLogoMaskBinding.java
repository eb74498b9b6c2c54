/*
 * Inflates or wraps the ht_layout_text_logo_mask layout and exposes a LinearLayout and a
 * ScrollView from it. inflate always routes through bind. bind finds both children by id and
 * throws on the first one missing, so a returned binding has both set.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.AppResource;

public final class HtLayoutTextLogoMaskBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final LinearLayout logoLayout;

    @NonNull
    public final ScrollView scrollView;

    private HtLayoutTextLogoMaskBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout logoLayout,
                                        @NonNull ScrollView scrollView) {
        this.rootLayout = rootView;
        this.logoLayout = logoLayout;
        this.scrollView = scrollView;
    }

    @NonNull
    public static HtLayoutTextLogoMaskBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is kept off during inflation so that the call returns this layout's root. The
        // parent, if given, only provides layout params.
        View root = inflater.inflate(AppResource.LayoutIds.ht_layout_text_logo_mask, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HtLayoutTextLogoMaskBinding bind(@NonNull View rootView) {
        int id;
        // Lookups go logo_layout first, then logo_scroll_view. Because id keeps the one being
        // tried, the message names logo_layout if both were absent.
        missingId: {
            id = AppResource.ResourceIds.logo_layout;
            LinearLayout logoLayout = rootView.findViewById(id);
            if (logoLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.logo_scroll_view;
            ScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, or this cast throws ClassCastException.
            return new HtLayoutTextLogoMaskBinding((RelativeLayout) rootView, logoLayout,
                    scrollView);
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
