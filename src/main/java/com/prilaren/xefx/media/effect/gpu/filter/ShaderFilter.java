package com.prilaren.xefx.media.effect.gpu.filter;

/**
 * One-input shader node.
 */
public class ShaderFilter extends BaseFilter {

    public ShaderFilter(String fragmentSource) {
        super(fragmentSource);
    }
}
