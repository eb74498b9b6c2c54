/*
 * Binds the views of the animation selector layout to typed fields: a group list, a pager and a
 * banner view. bind does all lookups in the constructor, and the first missing id throws, so a
 * returned binding always has all three fields set. The root must be a RelativeLayout.
 */
package com.prilaren.textedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.prilaren.textedit.R;

/** Holds the views of the ht_activity_text_anim_selector layout. */
public final class HtActivityTextAnimSelectorBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final RecyclerView groupRecyclerView;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    public final View vipBanner;

    private HtActivityTextAnimSelectorBinding(@NonNull View rootView) {
        this.rootView = (RelativeLayout) rootView;
        groupRecyclerView = find(rootView, R.id.group_recycler_view);
        viewPager = find(rootView, R.id.view_pager);
        vipBanner = find(rootView, R.id.vip_banner);
    }

    @NonNull
    public static HtActivityTextAnimSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and does not attach the result. The caller adds getRoot() to a
        // window or container itself.
        return bind(inflater.inflate(R.layout.ht_activity_text_anim_selector, null, false));
    }

    @NonNull
    public static HtActivityTextAnimSelectorBinding bind(@NonNull View rootView) {
        return new HtActivityTextAnimSelectorBinding(rootView);
    }

    /**
     * findViewById searches the root and its descendants. A null result becomes an exception
     * naming the resource, rather than a null field.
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
