/*
 * Implements ViewBinding with a single FrameLayout field, rootView, returned unchanged by getRoot.
 */
package com.prilaren.xefx.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogExplainBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
