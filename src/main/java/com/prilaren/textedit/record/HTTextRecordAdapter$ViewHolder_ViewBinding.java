/*
 * Links the favourite icon in one record row to the holder's onClickIvFavorite through a debounced
 * click listener, keeping the icon so unbind can remove the listener again. No fields of the
 * holder are assigned here; unbind may run only once.
 */
package com.prilaren.textedit.record;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.R;

public class HTTextRecordAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HTTextRecordAdapter.ViewHolder target;

  private View favoriteView;

  public HTTextRecordAdapter$ViewHolder_ViewBinding(final HTTextRecordAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Fails at bind time if the row layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.iv_favorite, "method 'onClickIvFavorite'");
    favoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickIvFavorite();
      }
    });
  }

  @Override
  public void unbind() {
    HTTextRecordAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    favoriteView.setOnClickListener(null);
    favoriteView = null;
  }
}
