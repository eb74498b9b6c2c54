package com.prilaren.xefx.view.effectview;

import android.content.Context;

/**
 * A view effect that shows only the decor images of its bean.
 */
public class QuoteView12 extends EffectImageView {

    public QuoteView12(Context context) {
        super(context);
    }
}
