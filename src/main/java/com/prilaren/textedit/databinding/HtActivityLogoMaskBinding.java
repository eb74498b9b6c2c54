/*
 * Gives typed access to the children of one layout. inflate inflates the layout with no parent and
 * hands the root to bind, which wraps it in a new binding. The constructor looks up each child by
 * id once, so every public field is set and non-null afterwards. If an id is missing, a
 * NullPointerException names that resource. If the root is not a RelativeLayout, the cast throws
 * ClassCastException.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.prilaren.textedit.R;
import com.prilaren.texteditassist.view.HTTouchImageView;

/** Holds the views of the ht_activity_logo_mask layout. */
public final class HtActivityLogoMaskBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final View bottomView;
    @NonNull
    public final RelativeLayout containerLayout;
    @NonNull
    public final ImageView cropImageView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final HTTouchImageView touchImageView;

    private HtActivityLogoMaskBinding(@NonNull View rootView) {
        this.rootView = (RelativeLayout) rootView;
        bottomView = find(rootView, R.id.bottom_view);
        containerLayout = find(rootView, R.id.container_layout);
        cropImageView = find(rootView, R.id.crop_image_view);
        imageView = find(rootView, R.id.image_view);
        touchImageView = find(rootView, R.id.touch_image_view);
    }

    @NonNull
    public static HtActivityLogoMaskBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToRoot false, the XML root's layout parameters are not applied,
        // and the view is not added anywhere. The caller places getRoot() in a container.
        return bind(inflater.inflate(R.layout.ht_activity_logo_mask, null, false));
    }

    @NonNull
    public static HtActivityLogoMaskBinding bind(@NonNull View rootView) {
        return new HtActivityLogoMaskBinding(rootView);
    }

    /**
     * The generic return type lets each field assignment infer its own view type. A view of the
     * wrong class therefore fails with ClassCastException at the assignment in the constructor,
     * not inside this method.
     */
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
