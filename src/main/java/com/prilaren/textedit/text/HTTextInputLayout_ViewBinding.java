/*
 * Connects an HTTextInputLayout to its inflated views. The constructor looks up each required view
 * by id in source and stores it in the target's fields. Clicks on the delete and done buttons are
 * routed through debouncing listeners to target.onClick. unbind reverses this once: it nulls the
 * target's fields, removes the button listeners and drops the kept references, and a second call
 * throws IllegalStateException.
 */
package com.prilaren.textedit.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.R;

public class HTTextInputLayout_ViewBinding implements Unbinder {
  private HTTextInputLayout target;

  /**
   * Kept so unbind can detach the click listeners after the target's fields are cleared.
   */
  private View ivDeleteView;
  private View ivDoneView;

  public HTTextInputLayout_ViewBinding(HTTextInputLayout target, View source) {
    this.target = target;
    View view;
    target.ivAlign = Utils.findRequiredViewAsType(source, R.id.iv_align, "field 'ivAlign'", ImageView.class);
    target.tvInput = Utils.findRequiredViewAsType(source, R.id.tv_input, "field 'tvInput'", EditText.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // The description string names the field and method for the error raised when the id is not
    // found.
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onClick'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    ivDeleteView = view;
    // Debouncing drops clicks that follow one another too quickly, so a double tap on done does
    // not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_done, "field 'ivDone' and method 'onClick'");
    target.ivDone = Utils.castView(view, R.id.iv_done, "field 'ivDone'", ImageView.class);
    ivDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.bottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'bottom'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HTTextInputLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAlign = null;
    target.tvInput = null;
    target.tvHint = null;
    target.ivDelete = null;
    target.ivDone = null;
    target.bottom = null;

    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
  }
}
