/*
 * Exposes a LinearLayout root through ViewBinding; getRoot returns whatever the rootView field
 * holds.
 */
package com.prilaren.xefx.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemTextBarBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
