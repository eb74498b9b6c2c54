/*
 * Inflates or wraps the ht_item_anim_group layout and keeps typed references to its root
 * RelativeLayout, an ImageView and an HTCustomTextView. Both inflate overloads end in bind. bind
 * looks each child up once and throws if one is absent, so a returned binding has every field set.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.text.HTCustomTextView;

public final class HtItemAnimGroupBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final HTCustomTextView textView;

    private HtItemAnimGroupBinding(@NonNull RelativeLayout rootView,
                                   @NonNull ImageView imageView,
                                   @NonNull HTCustomTextView textView) {
        this.rootLayout = rootView;
        this.imageView = imageView;
        this.textView = textView;
    }

    @NonNull
    public static HtItemAnimGroupBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent gives the new view no container layout params and leaves it unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HtItemAnimGroupBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is always off here so that inflate returns the item's own root rather than
        // parent. The parent only lends layout params, and attaching is done by hand below.
        View root = inflater.inflate(AppResource.LayoutIds.ht_item_anim_group, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HtItemAnimGroupBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id of the lookup in progress, so a break reports the first missing
        // view. For example, the message names anim_group_text when the image was found but the
        // text view was not.
        missingId: {
            id = AppResource.ResourceIds.anim_group_image;
            ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.anim_group_text;
            HTCustomTextView textView = rootView.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            return new HtItemAnimGroupBinding((RelativeLayout) rootView,
                    imageView, textView);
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
