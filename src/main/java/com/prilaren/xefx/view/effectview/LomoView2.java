package com.prilaren.xefx.view.effectview;

import android.content.Context;

/**
 * A view effect that shows only the decor images of its bean.
 */
public class LomoView2 extends EffectImageView {

    public LomoView2(Context context) {
        super(context);
    }
}
