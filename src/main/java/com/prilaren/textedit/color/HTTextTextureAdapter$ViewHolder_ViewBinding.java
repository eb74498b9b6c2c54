/*
 * Assigns the texture list view holder's five view fields from views found by resource id in the
 * item view, failing if a required view is absent or of the wrong type. unbind clears those fields
 * and may be called only once.
 */
package com.prilaren.textedit.color;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;
import com.makeramen.roundedimageview.RoundedImageView;

public class HTTextTextureAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HTTextTextureAdapter.ViewHolder target;

  public HTTextTextureAdapter$ViewHolder_ViewBinding(HTTextTextureAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is used in the error message when the view is missing.
    target.ivShow = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.iv_show, "field 'ivShow'", RoundedImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.iv_icon, "field 'ivIcon'", ImageView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.progress_container, "field 'progressContainer'", RelativeLayout.class);
    target.progressState = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.progress_state, "field 'progressState'", ProgressBar.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.iv_select, "field 'ivSelect'", ImageView.class);
  }

  @Override
  public void unbind() {
    HTTextTextureAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivIcon = null;
    target.progressContainer = null;
    target.progressState = null;
    target.ivSelect = null;
  }
}
