/*
 * Assigns the four SaveOptionDialog button fields by id lookup in the constructor and nulls them
 * in unbind, each lookup checking the view's type.
 */
package com.prilaren.xefx.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.xefx.R;

public class SaveOptionDialog_ViewBinding implements Unbinder {
  private SaveOptionDialog target;

  public SaveOptionDialog_ViewBinding(SaveOptionDialog target, View source) {
    this.target = target;

    // A view that is missing or not a TextView makes this throw, with the field named in the
    // message.
    target.wallpaperTv = Utils.findRequiredViewAsType(source, R.id.tv_set_wallpaper, "field 'wallpaperTv'", TextView.class);
    target.videoSaveTv = Utils.findRequiredViewAsType(source, R.id.tv_save_video, "field 'videoSaveTv'", TextView.class);
    target.gifSaveTv = Utils.findRequiredViewAsType(source, R.id.tv_save_gif, "field 'gifSaveTv'", TextView.class);
    target.cancelTv = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'cancelTv'", TextView.class);
  }

  @Override
  public void unbind() {
    SaveOptionDialog target = this.target;
    // Only one unbind is allowed; the target is cleared before the fields, so a repeat throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wallpaperTv = null;
    target.videoSaveTv = null;
    target.gifSaveTv = null;
    target.cancelTv = null;
  }
}
