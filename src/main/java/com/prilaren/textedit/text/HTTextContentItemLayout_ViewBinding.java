/*
 * Binds HTTextContentItemLayout's views: each required child of source is found by its AppResource
 * id and stored in the target's fields. tv_content and iv_visible also get debouncing click
 * listeners that forward to onClick and onClickIvVisible. unbind clears the fields and listeners,
 * and calling it twice throws.
 */
package com.prilaren.textedit.text;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;

public class HTTextContentItemLayout_ViewBinding implements Unbinder {
    private HTTextContentItemLayout target;

    /**
     * The two clickable views are kept so that unbind can remove their listeners.
     */
    private View viewContent;
    private View viewVisible;

    public HTTextContentItemLayout_ViewBinding(final HTTextContentItemLayout target, View source) {
        this.target = target;

        View view;
        target.tvIndex = Utils.findRequiredViewAsType(source, AppResource.id.tv_index, "field 'tvIndex'", TextView.class);
        // tv_content is both a field and a click target, so it is found once and then cast. A
        // missing view fails with an exception naming this description.
        view = Utils.findRequiredView(source, AppResource.id.tv_content, "field 'tvContent' and method 'onClick'");
        target.tvContent = Utils.castView(view, AppResource.id.tv_content, "field 'tvContent'", TextView.class);
        viewContent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        target.ivAlign = Utils.findRequiredViewAsType(source, AppResource.id.iv_align, "field 'ivAlign'", ImageView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, AppResource.id.tv_hint, "field 'tvHint'", TextView.class);
        view = Utils.findRequiredView(source, AppResource.id.iv_visible, "field 'ivVisible' and method 'onClickIvVisible'");
        target.ivVisible = Utils.castView(view, AppResource.id.iv_visible, "field 'ivVisible'", ImageView.class);
        viewVisible = view;
        // The debouncing listener filters rapid repeated taps, so one burst toggles visibility
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickIvVisible();
            }
        });
    }

    @Override
    public void unbind() {
        HTTextContentItemLayout target = this.target;
        // Nulling target right after this check makes any later unbind throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvIndex = null;
        target.tvContent = null;
        target.ivAlign = null;
        target.tvHint = null;
        target.ivVisible = null;

        // Detaching the listeners drops their references to the former target.
        viewContent.setOnClickListener(null);
        viewContent = null;
        viewVisible.setOnClickListener(null);
        viewVisible = null;
    }
}
