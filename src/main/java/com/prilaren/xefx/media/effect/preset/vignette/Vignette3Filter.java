/*
 * Runs a fragment shader loaded from an asset, blends its output with a texture image through
 * VignetteBlendFilter, and ends with a named vignette shader. The asset shader is the only entry
 * filter and the named vignette is the terminal filter. Frames therefore flow shader, then image
 * blend, then vignette.
 */
package com.prilaren.xefx.media.effect.preset.vignette;

import com.prilaren.xefx.media.effect.gpu.filter.BaseFilter;
import com.prilaren.xefx.media.effect.gpu.filter.Effect;
import com.prilaren.xefx.media.effect.gpu.filter.FilterGroup;
import com.prilaren.xefx.media.effect.gpu.filter.ImageInputFilter;
import com.prilaren.xefx.media.effect.gpu.filter.ShaderFilter;
import com.prilaren.xefx.media.effect.gpu.filter.VignetteBlendFilter;
import com.prilaren.xefx.media.effect.gpu.filter.factory.FilterFactory;

public class Vignette3Filter extends FilterGroup<Effect> {

    /**
     * Holds the terminal vignette stage, whose darkness is set to 0.0 in the constructor.
     */
    private ShaderFilter vignette;

    public Vignette3Filter() {
        BaseFilter fadeFilter = new ImageInputFilter(new VignetteBlendFilter(),"HGYShaderToy/sixth/film3Filter/film33.jpg");
        addFilter(fadeFilter);

        VignetteShader vignetteShader = new VignetteShader();
        addFilter(vignetteShader);

        vignette = new ShaderFilter(FilterFactory.shaderByName("vignette"));
        vignette.setFloat("darkness", 0.0f);
        addFilter(vignette);

        // The filters are added fade first, but these links fix the actual flow: asset shader,
        // then image blend, then vignette.
        vignetteShader.addTarget(fadeFilter);
        fadeFilter.addTarget(vignette);

        setInitialFilters(new Effect[]{vignetteShader});

        setTerminalFilter(vignette);
    }

    private static class VignetteShader extends ShaderFilter {
        public VignetteShader() {
            super(FilterFactory.shaderFromAsset("HGYShaderToy/sixth/vignette3Filter/kGPUImageVignette3FragmentShaderString"));
        }
    }

}
