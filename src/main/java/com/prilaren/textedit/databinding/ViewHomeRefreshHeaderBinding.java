/*
 * Wraps the refresh header layout, whose root is a RelativeLayout holding an icon and a text view.
 * bind looks up both children and keeps them together with the root, and throws if either child is
 * missing. container and getRoot both return that same root object.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.AppResource;

public final class ViewHomeRefreshHeaderBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final TextView tvText;

    private ViewHomeRefreshHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivIcon, @NonNull RelativeLayout container, @NonNull TextView tvText) {
        this.rootView = rootView;
        this.ivIcon = ivIcon;
        this.container = container;
        this.tvText = tvText;
    }

    @NonNull
    public static ViewHomeRefreshHeaderBinding bind(@NonNull View rootView) {
        int id = AppResource.ResourceIds.iv_icon;

        ImageView ivIcon = rootView.findViewById(id);
        if (ivIcon != null) {
            {
                // The root itself serves as the container, so container and rootView refer to one
                // object; a root that is not a RelativeLayout fails here with ClassCastException.
                RelativeLayout container = (RelativeLayout) rootView;
                id = AppResource.ResourceIds.tv_text;

                TextView tvText = rootView.findViewById(id);
                if (tvText != null) {
                    return new ViewHomeRefreshHeaderBinding((RelativeLayout) rootView, ivIcon, container, tvText);
                }
            }
        }

        // Reached only after a failed lookup. getResourceName turns the numeric id into a readable
        // resource name for the exception message.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return getRootLayout();
    }
}
