package com.prilaren.xefx.media.effect.gpu.filter;

/**
 * Shader node that draws once both input slots of a frame have arrived.
 */
public class TwoInputFilter extends ShaderFilter {

    public TwoInputFilter(String fragmentSource) {
        super(fragmentSource);
    }

    @Override
    protected int inputCount() {
        return 2;
    }
}
