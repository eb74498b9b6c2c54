/*
 * Turns a short filter code into a new animated effect sized to the given output. create fills one
 * ViewRegion from width and height. An exact, case-sensitive switch on the code then picks the
 * class and passes it the context and that region. Every JT and CM effect loads
 * RenderConfig.bitmap while it is being built, so the bitmap must be set before create is called.
 */
package com.alvivel.photo;

import android.content.Context;

import com.b.a.base.ViewRegion;
import com.b.a.effect.BodyRatioEffect;
import com.b.a.effect.CosSwayFilter;
import com.b.a.effect.DualSwayFilter;
import com.b.a.effect.EyeMotionEffect;
import com.b.a.effect.EyeRatioEffect;
import com.b.a.effect.EyeSwayEffect;
import com.b.a.effect.FullBodyEffect;
import com.b.a.effect.HeadTiltEffect;
import com.b.a.effect.LookXEffect;
import com.b.a.effect.LookXSwayEffect;
import com.b.a.effect.LookYEffect;
import com.b.a.effect.LookYSwayEffect;
import com.b.a.effect.SwayXFilter;
import com.b.a.effect.SwayYFilter;
import com.b.a.filter.AnimatedFilter;

public class EffectFactory {

    public static AnimatedFilter create(Context context, int width, int height, String filterCode) {
        // Both corners end on the same point because right and top copy the fields assigned just
        // above them: for 720 by 1280, left and right are 720, and bottom and top are 1280.
        ViewRegion region = new ViewRegion();
        region.left = width;
        region.bottom = height;
        region.right = region.left;
        region.top = region.bottom;
        // A null filterCode throws NullPointerException, because a String switch calls hashCode on
        // it.
        switch (filterCode) {
            case "JT01":
                return new BodyRatioEffect(context, region);
            case "JT02":
                return new LookXEffect(context, region);
            case "JT03":
                return new LookYEffect(context, region);
            case "JT04":
                return new LookYSwayEffect(context, region);
            case "JT05":
                return new LookXSwayEffect(context, region);
            case "CM01":
                return new EyeMotionEffect(context, region);
            case "CM02":
                return new EyeSwayEffect(context, region);
            case "CM03":
                return new EyeRatioEffect(context, region);
            case "CM04":
                return new HeadTiltEffect(context, region);
            case "CM05":
                return new FullBodyEffect(context, region);
            case "OR01":
                return new SwayXFilter(context, region);
            case "OR02":
                return new SwayYFilter(context, region);
            case "OR03":
                return new DualSwayFilter(context, region);
            case "OR04":
                return new CosSwayFilter(context, region);
            // An unknown code still gets a filter: an anonymous AnimatedFilter subclass that
            // overrides nothing.
            default:
                return new AnimatedFilter(context, region) {};
        }
    }
}
