/*
 * Wires an HTTextAnimSelectorActivity to its layout: the constructor finds the top bar and back
 * button by AppResource ids and stores them in the activity's fields. It also attaches debounced
 * click listeners that forward taps on the back button, close_vip and vip_sus views to the
 * activity's matching handlers. unbind may run only once; it nulls the activity's fields and
 * detaches the listeners, so the views stop referring to the activity.
 */
package com.prilaren.textedit.select;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;

public class HTTextAnimSelectorActivity_ViewBinding implements Unbinder {
  private HTTextAnimSelectorActivity target;

  /**
   * These views are kept only so unbind can remove their click listeners; close_vip and vip_sus
   * have no matching field on the activity.
   */
  private View backBtnView;
  private View closeVipView;
  private View vipSusView;

  public HTTextAnimSelectorActivity_ViewBinding(HTTextAnimSelectorActivity target, View source) {
    this.target = target;

    View view;
    target.topBar = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.top_bar, "field 'topBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, AppResource.ResourceIds.back_btn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, AppResource.ResourceIds.back_btn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, AppResource.ResourceIds.close_vip, "method 'onClickCloseVip'");
    closeVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCloseVip();
      }
    });
    view = Utils.findRequiredView(source, AppResource.ResourceIds.vip_sus, "method 'onClickVipSus'");
    vipSusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickVipSus();
      }
    });
  }

  @Override
  public void unbind() {
    HTTextAnimSelectorActivity target = this.target;
    // target is set to null before anything else is cleared, so a second unbind reaches this check
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.backBtn = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;
    closeVipView.setOnClickListener(null);
    closeVipView = null;
    vipSusView.setOnClickListener(null);
    vipSusView = null;
  }
}
