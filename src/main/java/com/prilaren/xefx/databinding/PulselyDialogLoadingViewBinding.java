/*
 * Exposes a FrameLayout root through ViewBinding; getRoot hands back the rootView field as it
 * stands.
 */
package com.prilaren.xefx.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class PulselyDialogLoadingViewBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
