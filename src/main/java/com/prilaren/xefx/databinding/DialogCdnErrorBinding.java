/*
 * Implements ViewBinding with one LinearLayout field, rootView, which getRoot returns as is.
 */
package com.prilaren.xefx.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogCdnErrorBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
