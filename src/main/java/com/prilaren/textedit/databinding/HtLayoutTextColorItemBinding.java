/*
 * Inflates or wraps the ht_layout_text_color_item layout and exposes eight child views, among them
 * a RoundedImageView, an HTImageView, a nested RecyclerView and two TextViews. Both entry points
 * reach bind. bind checks the children in declaration order and throws, naming the first one not
 * found, so a returned binding has every field set.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.common.view.HTImageView;
import com.makeramen.roundedimageview.RoundedImageView;

public final class HtLayoutTextColorItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * RoundedImageView comes from the makeramen roundedimageview library. The layout must declare
     * that class or a subclass for the lookup cast to pass.
     */
    @NonNull
    public final RoundedImageView colorImage;

    @NonNull
    public final ImageView selectedImage;

    /**
     * Typed as the app's own HTImageView, so the view with the preset_image id must be that class
     * or a subclass.
     */
    @NonNull
    public final HTImageView presetImage;

    @NonNull
    public final ImageView checkImage;

    @NonNull
    public final LinearLayout colorLayout;

    /**
     * A RecyclerView nested inside this item, bound under item_color_list rather than the
     * color_list id used by the panel binding.
     */
    @NonNull
    public final RecyclerView colorList;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView valueText;

    private HtLayoutTextColorItemBinding(@NonNull RelativeLayout rootView, @NonNull RoundedImageView colorImage,
                                         @NonNull ImageView selectedImage, @NonNull HTImageView presetImage,
                                         @NonNull ImageView checkImage, @NonNull LinearLayout colorLayout,
                                         @NonNull RecyclerView colorList, @NonNull TextView nameText,
                                         @NonNull TextView valueText) {
        this.rootLayout = rootView;
        this.colorImage = colorImage;
        this.selectedImage = selectedImage;
        this.presetImage = presetImage;
        this.checkImage = checkImage;
        this.colorLayout = colorLayout;
        this.colorList = colorList;
        this.nameText = nameText;
        this.valueText = valueText;
    }

    @NonNull
    public static HtLayoutTextColorItemBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is forced off so the returned view is this item's root. A given parent only
        // contributes layout params, and addView below attaches when asked.
        View root = inflater.inflate(AppResource.LayoutIds.ht_layout_text_color_item, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true makes this line throw NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HtLayoutTextColorItemBinding bind(@NonNull View rootView) {
        int id;
        // Eight lookups share one id variable, so whichever assignment ran last before a break
        // identifies the missing view in the exception message.
        missingId: {
            id = AppResource.ResourceIds.color_image;
            RoundedImageView colorImage = rootView.findViewById(id);
            if (colorImage == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.selected_image;
            ImageView selectedImage = rootView.findViewById(id);
            if (selectedImage == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.preset_image;
            HTImageView presetImage = rootView.findViewById(id);
            if (presetImage == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.check_image;
            ImageView checkImage = rootView.findViewById(id);
            if (checkImage == null) {
                break missingId;
            }

            // colorLayout is found through content_layout and must be a LinearLayout in this
            // layout.
            id = AppResource.ResourceIds.content_layout;
            LinearLayout colorLayout = rootView.findViewById(id);
            if (colorLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.item_color_list;
            RecyclerView colorList = rootView.findViewById(id);
            if (colorList == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.name_text;
            TextView nameText = rootView.findViewById(id);
            if (nameText == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.value_text;
            TextView valueText = rootView.findViewById(id);
            if (valueText == null) {
                break missingId;
            }

            // The RelativeLayout cast of the root happens only after every child lookup has
            // passed.
            return new HtLayoutTextColorItemBinding((RelativeLayout) rootView, colorImage,
                    selectedImage, presetImage, checkImage, colorLayout, colorList, nameText,
                    valueText);
        }
        // The exception is a NullPointerException carrying the resource name. For example, a
        // missing value_text view produces a message ending in the full resource name of
        // value_text.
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
