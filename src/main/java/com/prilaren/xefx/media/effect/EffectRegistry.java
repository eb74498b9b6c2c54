package com.prilaren.xefx.media.effect;

import android.text.TextUtils;

import com.prilaren.xefx.media.effect.layer.base.Effect;

/**
 * Effects by shader name, as the effect configs name them (LayerShaderBean.shaderName).
 */
public class EffectRegistry {

    /** An overlay layer; a missing name throws IllegalArgumentException. */
    public static Effect createFilter(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("no effect name");
        }
        return new Effect(name);
    }

    /** A layer filter; null for a missing name. */
    public static EffectFilter createEffectFilter(String name) {
        return TextUtils.isEmpty(name) ? null : new EffectFilter("layer_vs", name);
    }
}
