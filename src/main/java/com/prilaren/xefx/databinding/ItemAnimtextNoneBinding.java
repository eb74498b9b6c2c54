/*
 * Exposes a RelativeLayout root through ViewBinding; getRoot hands back the rootView field as it
 * stands.
 */
package com.prilaren.xefx.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemAnimtextNoneBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
