/*
 * Exposes a RelativeLayout root through the ViewBinding interface, with getRoot forwarding to
 * getRootLayout and no factory methods of its own.
 */
package com.prilaren.xefx.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
  private RelativeLayout rootLayout;

  /**
   * @return the root layout.
   */
  public RelativeLayout getRootLayout() {
    return rootLayout;
  }

  @Override
  public View getRoot() {
    return getRootLayout();
  }
}
