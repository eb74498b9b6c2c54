package com.prilaren.xefx.media.effect.gpu.filter;

import com.prilaren.xefx.media.effect.gpu.filter.factory.FilterFactory;

/**
 * Film noise at an intensity.
 */
public class NoiseFilter extends ShaderFilter {

    public NoiseFilter() {
        super(FilterFactory.shaderByName("noise"));
    }

    public void setIntensity(float intensity) {
        setFloat("intensity", intensity);
    }
}
