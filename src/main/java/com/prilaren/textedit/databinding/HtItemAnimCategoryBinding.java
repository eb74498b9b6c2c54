/*
 * Binds the image and text of one animation category item to typed fields. The constructor finds
 * both children by id and throws if either is missing, so a returned binding always holds both
 * views.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.prilaren.textedit.R;

/** Holds the views of the ht_item_anim_category layout. */
public final class HtItemAnimCategoryBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView textView;

    private HtItemAnimCategoryBinding(@NonNull View rootView) {
        this.rootView = (RelativeLayout) rootView;
        // The field names do not match the ids: imageView comes from anim_category_image and
        // textView from anim_category_text.
        imageView = find(rootView, R.id.anim_category_image);
        textView = find(rootView, R.id.anim_category_text);
    }

    @NonNull
    public static HtItemAnimCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Not attached to a parent. A list adapter using this must supply the parent-aware
        // inflation itself if it needs the root's layout parameters.
        return bind(inflater.inflate(R.layout.ht_item_anim_category, null, false));
    }

    @NonNull
    public static HtItemAnimCategoryBinding bind(@NonNull View rootView) {
        return new HtItemAnimCategoryBinding(rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
