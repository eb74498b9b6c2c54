/*
 * Applies a colour lookup table and then a hyper-zoom fragment shader loaded from an asset. The
 * lookup is the single entry filter and receives the group's input. Its output is routed to the
 * zoom shader, which is the terminal filter that the group's result comes from.
 */
package com.prilaren.xefx.media.effect.preset.hyperzoom;

import com.prilaren.xefx.media.effect.gpu.filter.Effect;
import com.prilaren.xefx.media.effect.gpu.filter.FilterGroup;
import com.prilaren.xefx.media.effect.gpu.filter.ShaderFilter;
import com.prilaren.xefx.media.effect.gpu.filter.factory.FilterFactory;
import com.prilaren.xefx.media.effect.gpu.filter.factory.LookupFilter;

public class HyperZoom4Filter extends FilterGroup<Effect> {

    public HyperZoom4Filter() {

        LookupFilter lookup = FilterFactory.lookupFilter("lookup_amatorka.png");
        // The intensity uniform is set to 1.0 before the lookup is linked or added to the group.
        lookup.setFloat("intensity", 1.0f);

        HyperZoomShader hyperZoomShader = new HyperZoomShader();

        lookup.addTarget(hyperZoomShader);
        addFilter(lookup);
        addFilter(hyperZoomShader);
        setInitialFilters(new Effect[]{lookup});

        setTerminalFilter(hyperZoomShader);
    }

    private static class HyperZoomShader extends ShaderFilter {
        HyperZoomShader() {
            super(FilterFactory.shaderFromAsset("HGYShaderToy/sixth/hyperZoom/kGPUImageHyperZoom4FragmentShaderString"));
        }
    }

}
