/*
 * Builds a two-stage film look. The input runs through a fragment shader loaded from an asset, and
 * that shader's output feeds an image-input stage that blends a texture image in with
 * FilmBlendFilter. The shader is the group's only entry filter and the blend stage is its terminal
 * filter, so frames enter at the shader and leave from the blend.
 */
package com.prilaren.xefx.media.effect.preset.film;

import com.prilaren.xefx.media.effect.gpu.filter.Effect;
import com.prilaren.xefx.media.effect.gpu.filter.FilmBlendFilter;
import com.prilaren.xefx.media.effect.gpu.filter.FilterGroup;
import com.prilaren.xefx.media.effect.gpu.filter.ImageInputFilter;
import com.prilaren.xefx.media.effect.gpu.filter.ShaderFilter;
import com.prilaren.xefx.media.effect.gpu.filter.factory.FilterFactory;

public class Film3Filter extends FilterGroup<Effect> {

    public Film3Filter() {

        ImageInputFilter fadeFilter = new ImageInputFilter(new FilmBlendFilter(), "effects/HGYShaderToy/sixth/film3Filter/film00104.jpg");

        FilmShader filmShader = new FilmShader();
        // This link is the only path from the shader to the blend stage; addFilter registers the
        // stages with the group but does not connect them.
        filmShader.addTarget(fadeFilter);
        addFilter(filmShader);

        addFilter(fadeFilter);
        setInitialFilters(new Effect[]{filmShader});

        setTerminalFilter(fadeFilter);
    }

    private static class FilmShader extends ShaderFilter {
        FilmShader() {
            super(FilterFactory.shaderFromAsset("HGYShaderToy/sixth/film3Filter/kGPUImageFilm3FragmentShaderString"));
        }
    }

}
