/*
 * Binds the views of the activity_draw_mask layout to typed final fields. inflate builds the
 * layout, optionally attaches it, and hands the root to bind. bind looks up each required child by
 * id in a fixed order and fails on the first absent one with a NullPointerException naming that
 * id. Only bind calls the private constructor, so every instance holds non-null views.
 */
package com.prilaren.xefx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilaren.xefx.view.CircleImageView;
import com.ryzenrise.xefx.R;

public final class ActivityDrawMaskBinding implements ViewBinding {
    /**
     * The inflated layout root; getRoot returns it, and rootContainer refers to the same object.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView backBtn;

    @NonNull
    public final ImageView backImageView;

    @NonNull
    public final RelativeLayout bottomBar;

    @NonNull
    public final RadioGroup bottomMenu;

    @NonNull
    public final RadioButton brushBtn;

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final ImageView doneBtn;

    @NonNull
    public final CircleImageView ivMagnifyDraw;

    @NonNull
    public final CircleImageView ivMagnifySrc;

    @NonNull
    public final ImageView ivRedo;

    @NonNull
    public final ImageView ivTutorial;

    @NonNull
    public final ImageView ivUndo;

    @NonNull
    public final RelativeLayout magnifyView;

    /**
     * Not looked up by id: bind sets it to the root view itself.
     */
    @NonNull
    public final RelativeLayout rootContainer;

    @NonNull
    public final SeekBar radiusSeekBar;

    @NonNull
    public final RadioButton restoreBtn;

    @NonNull
    public final FrameLayout tabContent;

    /**
     * Private, so instances come only from bind after every lookup has succeeded; it just stores
     * the views it is given.
     */
    private ActivityDrawMaskBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backBtn,
            @NonNull ImageView backImageView, @NonNull RelativeLayout bottomBar,
            @NonNull RadioGroup bottomMenu, @NonNull RadioButton brushBtn,
            @NonNull RelativeLayout container, @NonNull ImageView doneBtn,
            @NonNull CircleImageView ivMagnifyDraw, @NonNull CircleImageView ivMagnifySrc,
            @NonNull ImageView ivRedo, @NonNull ImageView ivTutorial, @NonNull ImageView ivUndo,
            @NonNull RelativeLayout magnifyView, @NonNull RelativeLayout rootContainer,
            @NonNull SeekBar radiusSeekBar, @NonNull RadioButton restoreBtn,
            @NonNull FrameLayout tabContent) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.backImageView = backImageView;
        this.bottomBar = bottomBar;
        this.bottomMenu = bottomMenu;
        this.brushBtn = brushBtn;
        this.container = container;
        this.doneBtn = doneBtn;
        this.ivMagnifyDraw = ivMagnifyDraw;
        this.ivMagnifySrc = ivMagnifySrc;
        this.ivRedo = ivRedo;
        this.ivTutorial = ivTutorial;
        this.ivUndo = ivUndo;
        this.magnifyView = magnifyView;
        this.rootContainer = rootContainer;
        this.radiusSeekBar = radiusSeekBar;
        this.restoreBtn = restoreBtn;
        this.tabContent = tabContent;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root comes back detached and gets no layout params from a
     * parent.
     */
    @NonNull
    public static ActivityDrawMaskBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDrawMaskBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; attaching is done by hand below, so a given parent
        // still supplies layout params during inflation.
        View root = inflater.inflate(R.layout.activity_draw_mask, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The binding's root is the inflated view, not the parent.
        return bind(root);
    }

    /**
     * Works on an already inflated root; that root must be a RelativeLayout, since it is cast to
     * one for both rootView and rootContainer, and it must contain every required id.
     */
    @NonNull
    public static ActivityDrawMaskBinding bind(@NonNull View rootView) {
        // Holds the id of the latest lookup, so after a break it names exactly the view that was
        // missing.
        int id;
        // Each break leaves this labeled block early; falling out of its end means a lookup
        // failed, while full success returns from inside it.
        missingId: {
            id = R.id.backBtn;
            ImageView backBtn = rootView.findViewById(id);
            // Checks run in field order, so when several views are missing only the first in this
            // sequence is reported, backBtn if it is absent.
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.backImageView;
            ImageView backImageView = rootView.findViewById(id);
            if (backImageView == null) {
                break missingId;
            }

            id = R.id.bottomBar;
            RelativeLayout bottomBar = rootView.findViewById(id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.bottomMenu;
            RadioGroup bottomMenu = rootView.findViewById(id);
            if (bottomMenu == null) {
                break missingId;
            }

            id = R.id.brushBtn;
            RadioButton brushBtn = rootView.findViewById(id);
            if (brushBtn == null) {
                break missingId;
            }

            id = R.id.container;
            RelativeLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.doneBtn;
            ImageView doneBtn = rootView.findViewById(id);
            if (doneBtn == null) {
                break missingId;
            }

            id = R.id.ivMagnifyDraw;
            CircleImageView ivMagnifyDraw = rootView.findViewById(id);
            if (ivMagnifyDraw == null) {
                break missingId;
            }

            id = R.id.ivMagnifySrc;
            CircleImageView ivMagnifySrc = rootView.findViewById(id);
            if (ivMagnifySrc == null) {
                break missingId;
            }

            id = R.id.ivRedo;
            ImageView ivRedo = rootView.findViewById(id);
            if (ivRedo == null) {
                break missingId;
            }

            id = R.id.ivTutorial;
            ImageView ivTutorial = rootView.findViewById(id);
            if (ivTutorial == null) {
                break missingId;
            }

            id = R.id.ivUndo;
            ImageView ivUndo = rootView.findViewById(id);
            if (ivUndo == null) {
                break missingId;
            }

            id = R.id.magnifyView;
            RelativeLayout magnifyView = rootView.findViewById(id);
            if (magnifyView == null) {
                break missingId;
            }

            // Uses the root itself with no lookup or null check; a root that is not a
            // RelativeLayout throws ClassCastException here.
            RelativeLayout rootContainer = (RelativeLayout) rootView;

            id = R.id.radiusSeekBar;
            SeekBar radiusSeekBar = rootView.findViewById(id);
            if (radiusSeekBar == null) {
                break missingId;
            }

            id = R.id.restoreBtn;
            RadioButton restoreBtn = rootView.findViewById(id);
            if (restoreBtn == null) {
                break missingId;
            }

            id = R.id.tabContent;
            FrameLayout tabContent = rootView.findViewById(id);
            if (tabContent == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups found a view.
            return new ActivityDrawMaskBinding((RelativeLayout) rootView, backBtn, backImageView,
                    bottomBar, bottomMenu, brushBtn, container, doneBtn, ivMagnifyDraw,
                    ivMagnifySrc, ivRedo, ivTutorial, ivUndo, magnifyView, rootContainer,
                    radiusSeekBar, restoreBtn, tabContent);
        }
        // Turns the numeric id into its full resource name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as NullPointerException whose message is 'Missing required view
        // with ID: ' followed by that name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
