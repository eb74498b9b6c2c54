/*
 * Inflates or wraps the ht_layout_text_color panel and exposes eight child views, among them a
 * RecyclerView, a ScrollView and two HTCustomTextViews. inflate delegates to bind, which resolves
 * each child by id in a fixed order. bind either builds a fully populated binding or throws on the
 * first absent view. Callers then use the public fields directly; the binding does nothing with
 * them itself.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.text.HTCustomTextView;

public final class HtLayoutTextColorBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final LinearLayout topLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final RelativeLayout colorLayout;

    @NonNull
    public final RecyclerView colorList;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final HTCustomTextView hexTextView;

    @NonNull
    public final HTCustomTextView rgbTextView;

    @NonNull
    public final TextView titleText;

    private HtLayoutTextColorBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout topLayout,
                                     @NonNull LinearLayout bottomLayout, @NonNull RelativeLayout colorLayout,
                                     @NonNull RecyclerView colorList, @NonNull ScrollView scrollView,
                                     @NonNull HTCustomTextView hexTextView, @NonNull HTCustomTextView rgbTextView,
                                     @NonNull TextView titleText) {
        this.rootLayout = rootView;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.colorLayout = colorLayout;
        this.colorList = colorList;
        this.scrollView = scrollView;
        this.hexTextView = hexTextView;
        this.rgbTextView = rgbTextView;
        this.titleText = titleText;
    }

    /**
     * Only this three-argument inflate exists in this class, so callers without a parent pass null
     * and false explicitly.
     */
    @NonNull
    public static HtLayoutTextColorBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachment off, the returned view is this panel's root even when a parent is given.
        // The parent only supplies layout params for it.
        View root = inflater.inflate(AppResource.LayoutIds.ht_layout_text_color, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, which requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HtLayoutTextColorBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup so that, after a break, it names the view that was
        // not found. getResourceName turns it into the package:type/entry form used in the
        // message.
        int id;
        missingId: {
            // topLayout is found through the content_layout id, not an id named after the field,
            // so renaming either side means keeping this pairing in step.
            id = AppResource.ResourceIds.content_layout;
            LinearLayout topLayout = rootView.findViewById(id);
            if (topLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.bottom_layout;
            LinearLayout bottomLayout = rootView.findViewById(id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.color_layout;
            RelativeLayout colorLayout = rootView.findViewById(id);
            if (colorLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.color_list;
            // This binding sets no adapter or layout manager on the list.
            RecyclerView colorList = rootView.findViewById(id);
            if (colorList == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.color_scroll_view;
            ScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.hex_text;
            HTCustomTextView hexTextView = rootView.findViewById(id);
            if (hexTextView == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.rgb_text;
            HTCustomTextView rgbTextView = rootView.findViewById(id);
            if (rgbTextView == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.color_title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // The root cast comes after all eight lookups, so a missing child is reported before a
            // wrong root type would be.
            return new HtLayoutTextColorBinding((RelativeLayout) rootView, topLayout,
                    bottomLayout, colorLayout, colorList, scrollView, hexTextView, rgbTextView,
                    titleText);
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
