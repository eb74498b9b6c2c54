/*
 * Wires an HTTextShadowLayout to its inflated views: the constructor fills the four seek bars, the
 * custom-color button, the tab scroll view, the tab and color rows and the apply-to-all row from
 * AppResource ids. It attaches debounced click listeners that call onClick and onApply2All on the
 * layout. The description strings name the field or method, so a missing or wrongly typed view
 * fails with a readable message. unbind reverses all of this and may run only once.
 */
package com.prilaren.textedit.shadow;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;

public class HTTextShadowLayout_ViewBinding implements Unbinder {
  private HTTextShadowLayout target;

  /**
   * Kept only so unbind can detach the click listeners from the same view objects it attached them
   * to.
   */
  private View ivCustomView;
  private View llApply2AllView;

  public HTTextShadowLayout_ViewBinding(final HTTextShadowLayout target, View source) {
    this.target = target;

    View view;
    target.seekOpacity = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.seek_opacity, "field 'seekOpacity'", SeekBar.class);
    target.seekBlur = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.seek_blur, "field 'seekBlur'", SeekBar.class);
    target.seekAngle = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.seek_angle, "field 'seekAngle'", SeekBar.class);
    target.seekOffset = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.seek_offset, "field 'seekOffset'", SeekBar.class);
    // One lookup serves both the field and the click handler, so the view is fetched once and then
    // cast to ImageView.
    view = Utils.findRequiredView(source, AppResource.ResourceIds.iv_custom, "field 'ivCustom' and method 'onClick'");
    target.ivCustom = Utils.castView(view, AppResource.ResourceIds.iv_custom, "field 'ivCustom'", ImageView.class);
    ivCustomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.scroll_view, "field 'scrollView'", HorizontalScrollView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.linear_layout, "field 'linearLayout'", LinearLayout.class);
    target.llColor = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.ll_color, "field 'llColor'", LinearLayout.class);
    view = Utils.findRequiredView(source, AppResource.ResourceIds.ll_apply_2_all, "field 'llApply2All' and method 'onApply2All'");
    target.llApply2All = Utils.castView(view, AppResource.ResourceIds.ll_apply_2_all, "field 'llApply2All'", LinearLayout.class);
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
    HTTextShadowLayout target = this.target;
    // target is cleared before the fields, so any later unbind call finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekOpacity = null;
    target.seekBlur = null;
    target.seekAngle = null;
    target.seekOffset = null;
    target.ivCustom = null;
    target.scrollView = null;
    target.linearLayout = null;
    target.llColor = null;
    target.llApply2All = null;

    // Detaching the listeners stops the views from keeping the layout reachable through their
    // click callbacks.
    ivCustomView.setOnClickListener(null);
    ivCustomView = null;
    llApply2AllView.setOnClickListener(null);
    llApply2AllView = null;
  }
}
