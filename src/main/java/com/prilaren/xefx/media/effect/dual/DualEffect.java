/*
 * Builds a two-pass effect chain: the parent is constructed with null, then pass A and pass B are
 * appended in that order, so A runs first.
 */
package com.prilaren.xefx.media.effect.dual;

import com.prilaren.xefx.media.effect.EffectChain;
import com.prilaren.xefx.media.effect.EffectFilter;

public class DualEffect extends EffectChain {

    public DualEffect(String vertexShaderA, String fragmentShaderA, String vertexShaderB, String fragmentShaderB) {
        super(null);
        addPass(new EffectFilter(vertexShaderA, fragmentShaderA));
        addPass(new EffectFilter(vertexShaderB, fragmentShaderB));
    }

}
