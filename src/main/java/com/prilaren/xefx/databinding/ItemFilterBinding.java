/*
 * Exposes a ConstraintLayout root through ViewBinding; getRoot hands back the rootView field as it
 * stands.
 */
package com.prilaren.xefx.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemFilterBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
