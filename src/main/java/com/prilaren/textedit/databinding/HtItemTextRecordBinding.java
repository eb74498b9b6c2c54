/*
 * Binds an already inflated record item whose root is a CardView, exposing its ConstraintLayout
 * and four ImageViews found by id. Only bind creates instances. It either returns a binding with
 * every field set or throws, so the fields are never null afterwards.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.AppResource;

public final class HtItemTextRecordBinding implements ViewBinding {
    @NonNull
    private final CardView rootCard;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ImageView imageOne;

    @NonNull
    public final ImageView imageTwo;

    @NonNull
    public final ImageView imageThree;

    @NonNull
    public final ImageView imageFour;

    private HtItemTextRecordBinding(@NonNull CardView rootView, @NonNull ConstraintLayout constraintLayout,
                                    @NonNull ImageView imageOne, @NonNull ImageView imageTwo,
                                    @NonNull ImageView imageThree, @NonNull ImageView imageFour) {
        this.rootCard = rootView;
        this.constraintLayout = constraintLayout;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
    }

    @NonNull
    public static HtItemTextRecordBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in a fixed order: the layout, then image one, two, three and four. The first
        // missing view stops the search, and its id, still stored in id, is named in the
        // exception.
        missingId: {
            id = AppResource.ResourceIds.record_item_layout;
            ConstraintLayout constraintLayout = rootView.findViewById(id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_item_image_one;
            // findViewById searches rootView and its descendants. If a view with this id exists
            // but is not an ImageView, the implicit cast throws ClassCastException rather than
            // reaching the null check.
            ImageView imageOne = rootView.findViewById(id);
            if (imageOne == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_item_image_two;
            ImageView imageTwo = rootView.findViewById(id);
            if (imageTwo == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_item_image_three;
            ImageView imageThree = rootView.findViewById(id);
            if (imageThree == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_item_image_four;
            ImageView imageFour = rootView.findViewById(id);
            if (imageFour == null) {
                break missingId;
            }

            // The CardView cast is done only after all five lookups succeed, so a missing child is
            // reported before a wrong root type.
            return new HtItemTextRecordBinding((CardView) rootView, constraintLayout,
                    imageOne, imageTwo, imageThree, imageFour);
        }
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public CardView getRootView() {
        return rootCard;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRootView();
    }
}
