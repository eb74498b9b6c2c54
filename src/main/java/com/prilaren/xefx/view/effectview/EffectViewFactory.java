/*
 * Maps a view-effect description to the overlay view that draws it. `create` sends a bean without
 * a view name straight to a plain `EffectImageView`. Otherwise it passes the bean's `layerName` to
 * `createByName`, which picks a subclass by exact name. A null, unknown or differently cased name
 * also yields a plain `EffectImageView`, so a caller gets a view in every case.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;

import com.prilaren.xefx.bean.ViewEffectBean;

public class EffectViewFactory {

    /**
     * The test is `haveViewName`, but the value switched on is `layerName`. A new effect subclass
     * needs its own case in `createByName`, or its beans quietly fall back to the base view.
     */
    public static EffectImageView create(Context context, ViewEffectBean bean) {
        if (!bean.haveViewName()) {
            return new EffectImageView(context);
        }
        return createByName(context, bean.layerName);
    }

    private static EffectImageView createByName(Context context, String viewName) {
        if (viewName == null) {
            return new EffectImageView(context);
        }
        // Names must match exactly, including case. Listing the default label first does not
        // change which case matches.
        switch (viewName) {
            default:
                return new EffectImageView(context);
            case "QuoteView12":
                return new QuoteView12(context);
            case "QuoteView11":
                return new QuoteView11(context);
            case "QuoteView10":
                return new QuoteView10(context);
            case "LomoView2":
                return new LomoView2(context);
            case "LomoView1":
                return new LomoView1(context);
            case "VHSView7":
                return new VHSView7(context);
            case "VHSView8":
                return new VHSView8(context);
            case "VHSView9":
                return new VHSView9(context);
            case "VintageView2":
                return new VintageView2(context);
            case "VintageView3":
                return new VintageView3(context);
            case "TapeView6":
                return new TapeView6(context);
            case "TapeView5":
                return new TapeView5(context);
            case "TapeView7":
                return new TapeView7(context);
            case "TapeView3":
                return new TapeView3(context);
            case "TapeView2":
                return new TapeView2(context);
            case "TapeView8":
                return new TapeView8(context);
        }
    }
}
