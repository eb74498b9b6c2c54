/*
 * Chains three filters in a straight line: a named scanlines shader, a noise filter and a fragment
 * shader loaded from an asset. Scanlines is the single entry filter and the asset shader is the
 * terminal filter. The scanlines shader gets count 0.21, linesAmount 0 and noiseAmount 0.38.
 */
package com.prilaren.xefx.media.effect.preset.scanlines;

import com.prilaren.xefx.media.effect.gpu.filter.Effect;
import com.prilaren.xefx.media.effect.gpu.filter.FilterGroup;
import com.prilaren.xefx.media.effect.gpu.filter.NoiseFilter;
import com.prilaren.xefx.media.effect.gpu.filter.ShaderFilter;
import com.prilaren.xefx.media.effect.gpu.filter.factory.FilterFactory;

public class Black3Filter extends FilterGroup<Effect> {

    public Black3Filter() {
        ShaderFilter scanlines = new ShaderFilter(FilterFactory.shaderByName("scanlines"));
        scanlines.setFloat("count", 0.21f);
        scanlines.setFloat("linesAmount", 0.0f);
        scanlines.setFloat("noiseAmount", 0.38f);
        addFilter(scanlines);

        NoiseFilter noiseFilter = new NoiseFilter();
        // The noise filter's intensity is set to 0.0 here.
        noiseFilter.setIntensity(0.0f);
        addFilter(noiseFilter);

        BlackShader blackShader = new BlackShader();
        addFilter(blackShader);

        // Registration order does not link the filters; these two calls set the flow from
        // scanlines to noise to the asset shader.
        scanlines.addTarget(noiseFilter);
        noiseFilter.addTarget(blackShader);

        setInitialFilters(new Effect[]{scanlines});

        setTerminalFilter(blackShader);
    }

    private static class BlackShader extends ShaderFilter {
        BlackShader() {
            super(FilterFactory.shaderFromAsset("HGYShaderToy/sixth/black3Filter/kGPUImageBlack3FragmentShaderString"));
        }
    }

}
