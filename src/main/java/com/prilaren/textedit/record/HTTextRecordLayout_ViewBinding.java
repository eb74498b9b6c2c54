/*
 * Connects the two tab views, found by id inside the inflated view, to the layout's
 * onClickTvRecentTab and onClickTvFavoriteTab, and keeps references so unbind can detach them. The
 * constructor does all wiring; unbind can run only once.
 */
package com.prilaren.textedit.record;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;

public class HTTextRecordLayout_ViewBinding implements Unbinder {
  private HTTextRecordLayout target;

  private View recentTabView;

  private View favoriteTabView;

  public HTTextRecordLayout_ViewBinding(HTTextRecordLayout target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the view is missing, naming the handler method in its message.
    view = Utils.findRequiredView(source, AppResource.id.tv_recent_tab, "method 'onClickTvRecentTab'");
    recentTabView = view;
    // DebouncingOnClickListener drops further clicks that arrive right after one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTvRecentTab();
      }
    });
    view = Utils.findRequiredView(source, AppResource.id.tv_favorite_tab, "method 'onClickTvFavoriteTab'");
    favoriteTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTvFavoriteTab();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    recentTabView.setOnClickListener(null);
    recentTabView = null;
    favoriteTabView.setOnClickListener(null);
    favoriteTabView = null;
  }
}
