/*
 * Implements ViewBinding with one RelativeLayout field, rootView, which getRoot hands back to
 * callers unchanged.
 */
package com.prilaren.xefx.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityWebViewBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
