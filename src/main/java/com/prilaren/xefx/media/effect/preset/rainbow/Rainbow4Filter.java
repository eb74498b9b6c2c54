/*
 * Merges two branches into one two-input shader. The first branch runs a rainbow shader into a
 * brightness shader, set here with contrast 0 and brightness 0.1, and then on into the shader. The
 * second branch is a colour lookup wired to the shader's input slot 1. Both branch heads are
 * listed as entry filters, and the two-input shader is the terminal filter.
 */
package com.prilaren.xefx.media.effect.preset.rainbow;

import com.prilaren.xefx.media.effect.gpu.filter.Effect;
import com.prilaren.xefx.media.effect.gpu.filter.FilterGroup;
import com.prilaren.xefx.media.effect.gpu.filter.ShaderFilter;
import com.prilaren.xefx.media.effect.gpu.filter.TwoInputFilter;
import com.prilaren.xefx.media.effect.gpu.filter.factory.FilterFactory;
import com.prilaren.xefx.media.effect.gpu.filter.factory.LookupFilter;

public class Rainbow4Filter extends FilterGroup<Effect> {

    public Rainbow4Filter() {
        ShaderFilter rainbow = new ShaderFilter(FilterFactory.shaderByName("rainbow"));
        rainbow.setFloat("amount", 0.3f);
        rainbow.setFloat("offset", 0.0f);
        addFilter(rainbow);

        ShaderFilter brightness = new ShaderFilter(FilterFactory.shaderByName("brightness"));
        brightness.setFloat("contrast", 0.0f);
        brightness.setFloat("brightness", 0.1f);
        addFilter(brightness);

        LookupFilter lookup = FilterFactory.lookupFilter("lookup_miss_etikate.png");
        addFilter(lookup);

        RainbowShader rainbowShader = new RainbowShader();
        addFilter(rainbowShader);

        rainbow.addTarget(brightness);
        // Brightness is linked with plain addTarget, while the lookup below is pinned to slot 1,
        // so the two results reach different inputs of the shader.
        brightness.addTarget(rainbowShader);
        // the lookup output feeds the shader's second input
        lookup.addTargetAt(rainbowShader, 1);


        // Both heads are listed because the branches share no filter before the two-input shader;
        // each one starts from the group's input on its own.
        setInitialFilters(new Effect[]{rainbow, lookup});

        setTerminalFilter(rainbowShader);
    }

    private static class RainbowShader extends TwoInputFilter {
        public RainbowShader() {
            super(FilterFactory.shaderFromAsset("HGYShaderToy/sixth/rainbow4Filter/kGPUImageRainbow4FragmentShaderString"));
        }
    }

}
