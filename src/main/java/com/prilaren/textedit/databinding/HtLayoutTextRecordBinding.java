/*
 * Wraps an already inflated record panel whose root is a RelativeLayout and exposes nine child
 * views found by id. These include two RecyclerViews with their containers and two
 * HTCustomTextViews. There is no inflate method, so the caller inflates the layout and passes its
 * root to bind. bind resolves the children in a fixed order and throws on the first missing id, so
 * a returned binding has every field non-null.
 */
package com.prilaren.textedit.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.text.HTCustomTextView;

public final class HtLayoutTextRecordBinding implements ViewBinding {
    /**
     * Private and typed as RelativeLayout. getRootView returns it with that type, and getRoot
     * returns the same object as a View.
     */
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final LinearLayout topLayout;

    /**
     * firstLayout pairs with firstList and firstTextView through the record_first ids, and
     * secondLayout pairs with secondList and secondTextView through the record_second ids. The
     * binding stores all of them independently and does not check how they are nested.
     */
    @NonNull
    public final RelativeLayout firstLayout;

    @NonNull
    public final RelativeLayout secondLayout;

    @NonNull
    public final RecyclerView firstList;

    @NonNull
    public final RecyclerView secondList;

    @NonNull
    public final HTCustomTextView firstTextView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final HTCustomTextView secondTextView;

    private HtLayoutTextRecordBinding(@NonNull RelativeLayout rootView, @NonNull ConstraintLayout constraintLayout,
                                      @NonNull LinearLayout topLayout, @NonNull RelativeLayout firstLayout,
                                      @NonNull RelativeLayout secondLayout, @NonNull RecyclerView firstList,
                                      @NonNull RecyclerView secondList, @NonNull HTCustomTextView firstTextView,
                                      @NonNull TextView titleText, @NonNull HTCustomTextView secondTextView) {
        this.rootLayout = rootView;
        this.constraintLayout = constraintLayout;
        this.topLayout = topLayout;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.firstList = firstList;
        this.secondList = secondList;
        this.firstTextView = firstTextView;
        this.titleText = titleText;
        this.secondTextView = secondTextView;
    }

    @NonNull
    public static HtLayoutTextRecordBinding bind(@NonNull View rootView) {
        int id;
        // Nine lookups share id, and after a break it holds the id of the failed lookup. The
        // message therefore names exactly one missing view, even if several are absent.
        missingId: {
            id = AppResource.ResourceIds.record_layout;
            ConstraintLayout constraintLayout = rootView.findViewById(id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_top_layout;
            LinearLayout topLayout = rootView.findViewById(id);
            if (topLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_first_layout;
            RelativeLayout firstLayout = rootView.findViewById(id);
            if (firstLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_second_layout;
            RelativeLayout secondLayout = rootView.findViewById(id);
            if (secondLayout == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_first_list;
            RecyclerView firstList = rootView.findViewById(id);
            if (firstList == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_second_list;
            RecyclerView secondList = rootView.findViewById(id);
            if (secondList == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_first_text;
            HTCustomTextView firstTextView = rootView.findViewById(id);
            if (firstTextView == null) {
                break missingId;
            }

            // titleText is a plain TextView, unlike the two HTCustomTextView fields around it, so
            // the layout may use any TextView class for record_title_text.
            id = AppResource.ResourceIds.record_title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = AppResource.ResourceIds.record_second_text;
            HTCustomTextView secondTextView = rootView.findViewById(id);
            if (secondTextView == null) {
                break missingId;
            }

            // The root is cast only after all children are found, so a wrong root type surfaces as
            // ClassCastException, not as the missing-view exception.
            return new HtLayoutTextRecordBinding((RelativeLayout) rootView, constraintLayout,
                    topLayout, firstLayout, secondLayout, firstList, secondList, firstTextView,
                    titleText, secondTextView);
        }
        // getResourceName yields the package:type/entry form. For example, a missing
        // record_second_text view is reported by its full resource name.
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
