/*
 * Binds HTTextSpacingLayout's views: the constructor finds each required child of source by its
 * AppResource id, casts it and stores it in the target's package-private fields. It also attaches
 * debouncing click listeners that forward to onApply2All and onClickIvTestAlign. unbind reverses
 * all of this, and a second unbind throws.
 */
package com.prilaren.textedit.spacing;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;

public class HTTextSpacingLayout_ViewBinding implements Unbinder {
    private HTTextSpacingLayout target;

    /**
     * The two clickable views are kept so that unbind can remove their listeners.
     */
    private View viewApply2All;
    private View viewTestAlign;

    /**
     * Utils.findRequiredView fails with an exception naming the described field when the id is
     * absent from source, so a layout missing any of these views fails at bind time.
     */
    public HTTextSpacingLayout_ViewBinding(final HTTextSpacingLayout target, View source) {
        this.target = target;

        View view;
        target.scrollView = Utils.findRequiredViewAsType(source, AppResource.id.scroll_view, "field 'scrollView'", HorizontalScrollView.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, AppResource.id.linear_layout, "field 'linearLayout'", LinearLayout.class);
        // ll_apply_2_all is both a field and a click target, so it is found once and then cast,
        // rather than looked up twice.
        view = Utils.findRequiredView(source, AppResource.id.ll_apply_2_all, "field 'llApply2All' and method 'onApply2All'");
        target.llApply2All = Utils.castView(view, AppResource.id.ll_apply_2_all, "field 'llApply2All'", LinearLayout.class);
        viewApply2All = view;
        // DebouncingOnClickListener filters rapid repeated clicks, so one burst of taps triggers a
        // single onApply2All.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onApply2All();
            }
        });
        target.sbLetterSpacing = Utils.findRequiredViewAsType(source, AppResource.id.sb_letter_spacing, "field 'sbLetterSpacing'", SeekBar.class);
        target.sbLineSpacing = Utils.findRequiredViewAsType(source, AppResource.id.sb_line_spacing, "field 'sbLineSpacing'", SeekBar.class);
        target.tvTestLetterSpacing = Utils.findRequiredViewAsType(source, AppResource.id.tv_test_letter_spacing, "field 'tvTestLetterSpacing'", TextView.class);
        target.tvTestLineSpacing = Utils.findRequiredViewAsType(source, AppResource.id.tv_test_line_spacing, "field 'tvTestLineSpacing'", TextView.class);
        // Only a click listener is attached here, with no field assigned. That is why
        // HTTextSpacingLayout finds this icon with findViewById.
        view = Utils.findRequiredView(source, AppResource.id.iv_test_align, "method 'onClickIvTestAlign'");
        viewTestAlign = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickIvTestAlign();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying the target to a local and then nulling the field makes a second unbind hit the
        // null check and throw.
        HTTextSpacingLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scrollView = null;
        target.linearLayout = null;
        target.llApply2All = null;
        target.sbLetterSpacing = null;
        target.sbLineSpacing = null;
        target.tvTestLetterSpacing = null;
        target.tvTestLineSpacing = null;

        // Detaching the listeners drops their references to the former target.
        viewApply2All.setOnClickListener(null);
        viewApply2All = null;
        viewTestAlign.setOnClickListener(null);
        viewTestAlign = null;
    }
}
