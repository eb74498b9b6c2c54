/*
 * Connects an HTTextOutlineLayout to its inflated views: each id is looked up in the source view
 * and stored in the matching field, and the custom colour and apply-to-all views get debounced
 * click listeners that call onClick and onApply2All. The two clickable views are kept here so
 * unbind can detach their listeners. unbind clears the fields and may run only once.
 */
package com.prilaren.textedit.outline;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.R;

public class HTTextOutlineLayout_ViewBinding implements Unbinder {
  private HTTextOutlineLayout target;

  private View ivCustomView;

  private View llApply2AllView;

  public HTTextOutlineLayout_ViewBinding(final HTTextOutlineLayout target, View source) {
    this.target = target;

    View view;
    // The required lookups fail at this point if an id is missing from the layout or holds a view
    // of another type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", HorizontalScrollView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.ll, "field 'linearLayout'", LinearLayout.class);
    target.llColor = Utils.findRequiredViewAsType(source, R.id.ll_color, "field 'llColor'", LinearLayout.class);
    target.seekOutline = Utils.findRequiredViewAsType(source, R.id.seek_outline, "field 'seekOutline'", SeekBar.class);
    // This view is looked up once and used for both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.iv_custom, "field 'ivCustom' and method 'onClick'");
    target.ivCustom = Utils.castView(view, R.id.iv_custom, "field 'ivCustom'", ImageView.class);
    ivCustomView = view;
    // The debounced listener drops further taps that arrive while a previous click is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_apply_2_all, "field 'llApply2All' and method 'onApply2All'");
    target.llApply2All = Utils.castView(view, R.id.ll_apply_2_all, "field 'llApply2All'", LinearLayout.class);
    llApply2AllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApply2All();
      }
    });
  }

  @Override
  public void unbind() {
    HTTextOutlineLayout target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.linearLayout = null;
    target.llColor = null;
    target.seekOutline = null;
    target.ivCustom = null;
    target.llApply2All = null;

    ivCustomView.setOnClickListener(null);
    ivCustomView = null;
    llApply2AllView.setOnClickListener(null);
    llApply2AllView = null;
  }
}
