/*
 * Binds and unbinds the four DownloadDialog view fields: the constructor looks each one up by id
 * in the source view and casts it, and unbind nulls them again.
 */
package com.prilaren.xefx.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.xefx.R;

public class DownloadDialog_ViewBinding implements Unbinder {
  private DownloadDialog target;

  public DownloadDialog_ViewBinding(DownloadDialog target, View source) {
    this.target = target;

    // A missing view, or one of another type, makes this lookup throw, naming the field in the
    // message.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvLoading = Utils.findRequiredViewAsType(source, R.id.iv_downloading, "field 'mIvLoading'", ImageView.class);
    target.mTvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tipTv'", TextView.class);
  }

  @Override
  public void unbind() {
    DownloadDialog target = this.target;
    // Clearing the target first makes a second unbind call fail here instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mIvLoading = null;
    target.mTvCancel = null;
    target.tipTv = null;
  }
}
