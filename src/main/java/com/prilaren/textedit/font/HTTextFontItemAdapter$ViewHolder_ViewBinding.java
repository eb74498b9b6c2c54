/*
 * Fills the adapter ViewHolder's six view fields from an inflated item view, and clears them again
 * on unbind, following the Butter Knife Unbinder pattern. The holder's fields are set only after
 * this constructor runs. unbind may be called once per binding.
 */
package com.prilaren.textedit.font;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.textedit.AppResource;

public class HTTextFontItemAdapter$ViewHolder_ViewBinding implements Unbinder {
    private HTTextFontItemAdapter.ViewHolder target;

    @UiThread
    public HTTextFontItemAdapter$ViewHolder_ViewBinding(HTTextFontItemAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type. The quoted field
        // name goes into that error message.
        target.ivPro = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.iv_pro, "field 'ivPro'", ImageView.class);
        target.ivSelect = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.iv_select, "field 'ivSelect'", ImageView.class);
        target.tvFont = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.tv_font, "field 'tvFont'", TextView.class);
        target.ivPreview = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.iv_preview, "field 'ivPreview'", ImageView.class);
        target.progressState = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.progress_state, "field 'progressState'", ProgressBar.class);
        target.progressView = Utils.findRequiredViewAsType(source, AppResource.ResourceIds.progress_view, "field 'progressView'", HTProgressView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HTTextFontItemAdapter.ViewHolder target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of clearing the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPro = null;
        target.ivSelect = null;
        target.tvFont = null;
        target.ivPreview = null;
        target.progressState = null;
        target.progressView = null;
    }
}
