/*
 * Inflates or wraps the ht_layout_text_logo_mask_item layout and holds its root plus two
 * ImageViews and a TextView found by id. Both inflate paths end in bind. bind either returns a
 * binding with all three children set or throws, so users of the fields need no null checks.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.AppResource;

public final class HtLayoutTextLogoMaskItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final ImageView imageOne;

    @NonNull
    public final ImageView imageTwo;

    @NonNull
    public final TextView titleText;

    private HtLayoutTextLogoMaskItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageOne,
                                            @NonNull ImageView imageTwo, @NonNull TextView titleText) {
        this.rootLayout = rootView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.titleText = titleText;
    }

    @NonNull
    public static HtLayoutTextLogoMaskItemBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachment off makes the call return the item root even when parent is
        // non-null. The parent then only supplies layout params.
        View root = inflater.inflate(AppResource.LayoutIds.ht_layout_text_logo_mask_item, parent, false);
        if (attachToParent) {
            // Manual attachment; parent must be non-null here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HtLayoutTextLogoMaskItemBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets any failed lookup jump straight to the throw below while id
        // still holds that lookup's id. For example, id is logo_mask_title_text when both images
        // were found but the title was not.
        missingId: {
            id = AppResource.ResourceIds.logo_mask_image_one;
            // A view with this id whose type is not ImageView fails the implicit cast with
            // ClassCastException instead of reaching the null check.
            ImageView imageOne = rootView.findViewById(id);
            if (imageOne == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.logo_mask_image_two;
            ImageView imageTwo = rootView.findViewById(id);
            if (imageTwo == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.logo_mask_title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            return new HtLayoutTextLogoMaskItemBinding((RelativeLayout) rootView, imageOne,
                    imageTwo, titleText);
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
