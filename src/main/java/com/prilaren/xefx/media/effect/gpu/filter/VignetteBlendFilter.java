package com.prilaren.xefx.media.effect.gpu.filter;

import com.prilaren.xefx.media.effect.gpu.filter.factory.FilterFactory;

/** Blends a vignette image over the frame. */
public class VignetteBlendFilter extends TwoInputFilter {

    public VignetteBlendFilter() {
        super(FilterFactory.shaderByName("vignette_blend"));
    }
}
