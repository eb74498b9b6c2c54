/*
 * Binds a ViewHolder's view fields to views looked up by id in the item view, and sends clicks on
 * the favorite view to the holder's onClickIvFavorite. The constructor does every lookup once.
 * unbind clears each bound field and the click listener so the holder no longer holds on to views.
 * It may run only once per binding.
 */
package com.prilaren.textedit.select;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;

public class HTTextAnimListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, which is how a second unbind call is detected and
   * rejected with an exception.
   */
  private HTTextAnimListAdapter.ViewHolder target;

  /**
   * Kept separately so unbind can still detach the click listener after the holder's ivFavorite
   * field has been nulled.
   */
  private View viewIvFavorite;

  @UiThread
  public HTTextAnimListAdapter$ViewHolder_ViewBinding(final HTTextAnimListAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field, if the id is missing or the view has another
    // type, so a layout mismatch shows up at bind time.
    target.tabShow = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.tabShow, "field 'tabShow'", FrameLayout.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.tvHint, "field 'tvHint'", TextView.class);
    target.ivNew = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.ivNew, "field 'ivNew'", ImageView.class);
    target.ivPreview = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.ivPreview, "field 'ivPreview'", ImageView.class);
    target.ivLoading = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.ivLoading, "field 'ivLoading'", ImageView.class);
    // Looked up once and used both as the typed field and as the click source.
    view = Utils.findRequiredView(source, AppResource.ResourceIds.ivFavorite, "field 'ivFavorite' and method 'onClickIvFavorite'");
    target.ivFavorite = Utils.castView(view, AppResource.ResourceIds.ivFavorite, "field 'ivFavorite'", ImageView.class);
    viewIvFavorite = view;
    // The debouncing listener ignores clicks that arrive too soon after an accepted one, so a
    // quick double tap does not toggle the favorite twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickIvFavorite();
      }
    });
  }

  @Override
  public void unbind() {
    HTTextAnimListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabShow = null;
    target.ivIcon = null;
    target.tvHint = null;
    target.ivNew = null;
    target.ivPreview = null;
    target.ivLoading = null;
    target.ivFavorite = null;

    viewIvFavorite.setOnClickListener(null);
    viewIvFavorite = null;
  }
}
