/*
 * Binds the views of the text editing screen to typed fields, among them a video preview surface,
 * a Lottie animation view and several menu containers and images. inflate inflates the layout
 * unattached and passes it to bind. bind resolves all eleven children in the constructor, so each
 * public field is non-null once an instance exists. A missing id throws NullPointerException with
 * the resource name, and a root that is not a RelativeLayout throws ClassCastException.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.textedit.R;
import com.prilaren.xefx.media.view.VideoSurfaceView;

/** Holds the views of the ht_activity_text_edit layout. */
public final class HtActivityTextEditBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final RelativeLayout animContainer;
    @NonNull
    public final ImageView btnRun;
    @NonNull
    public final ImageView ivBackground;
    @NonNull
    public final ImageView ivBackgroundHide;
    @NonNull
    public final ImageView ivMenuHistory;
    @NonNull
    public final ImageView ivMenuMask;
    @NonNull
    public final LottieAnimationView lottieView;
    @NonNull
    public final VideoSurfaceView previewView;
    @NonNull
    public final RelativeLayout rlMenuExtra;
    @NonNull
    public final RelativeLayout rlMenuMask;
    @NonNull
    public final View viewDarkMask;

    /**
     * Lookups run in field order and stop at the first missing id. If several ids are missing, the
     * exception names only the earliest one.
     */
    private HtActivityTextEditBinding(@NonNull View rootView) {
        this.rootView = (RelativeLayout) rootView;
        animContainer = find(rootView, R.id.anim_container);
        btnRun = find(rootView, R.id.btn_run);
        ivBackground = find(rootView, R.id.iv_background);
        ivBackgroundHide = find(rootView, R.id.iv_background_hide);
        ivMenuHistory = find(rootView, R.id.iv_menu_history);
        ivMenuMask = find(rootView, R.id.iv_menu_mask);
        lottieView = find(rootView, R.id.lottie_view);
        // The found view must be a VideoSurfaceView. Any other view class fails here with
        // ClassCastException.
        previewView = find(rootView, R.id.preview_view);
        rlMenuExtra = find(rootView, R.id.rl_menu_extra);
        rlMenuMask = find(rootView, R.id.rl_menu_mask);
        viewDarkMask = find(rootView, R.id.view_dark_mask);
    }

    @NonNull
    public static HtActivityTextEditBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.ht_activity_text_edit, null, false));
    }

    @NonNull
    public static HtActivityTextEditBinding bind(@NonNull View rootView) {
        return new HtActivityTextEditBinding(rootView);
    }

    /**
     * The view is returned as the caller's type without a check here. The cast takes effect at
     * each assignment above.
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
