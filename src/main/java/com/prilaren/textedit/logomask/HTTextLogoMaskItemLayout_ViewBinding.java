/*
 * Looks up the icon view by iconId into the row's ivIcon field, and clears it on unbind; a second
 * unbind throws.
 */
package com.prilaren.textedit.logomask;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;

public class HTTextLogoMaskItemLayout_ViewBinding implements Unbinder {
  private HTTextLogoMaskItemLayout target;

  public HTTextLogoMaskItemLayout_ViewBinding(HTTextLogoMaskItemLayout target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.iconId, "field 'ivIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    HTTextLogoMaskItemLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
  }
}
