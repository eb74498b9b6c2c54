/*
 * Wires the back and confirm views of HTLogoMaskActivity to its onClick through debouncing click
 * listeners, keeping both views so unbind can detach the listeners and release the activity.
 */
package com.prilaren.textedit.logomask;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;

public class HTLogoMaskActivity_ViewBinding implements Unbinder {
  private HTLogoMaskActivity target;

  private View viewBack;

  private View viewConfirm;

  public HTLogoMaskActivity_ViewBinding(final HTLogoMaskActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout lacks the view, so both buttons must exist in the
    // activity's layout.
    view = Utils.findRequiredView(source, AppResource.ResourceIds.backViewId, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, AppResource.ResourceIds.confirmViewId, "method 'onClick'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HTLogoMaskActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
