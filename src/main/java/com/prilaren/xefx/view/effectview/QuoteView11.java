package com.prilaren.xefx.view.effectview;

import android.content.Context;

/**
 * A view effect that shows only the decor images of its bean.
 */
public class QuoteView11 extends EffectImageView {

    public QuoteView11(Context context) {
        super(context);
    }
}
