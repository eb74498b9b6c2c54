package com.prilaren.xefx.media.effect.gpu.filter;

import com.prilaren.xefx.media.effect.gpu.filter.factory.FilterFactory;

/** Blends a film texture image over the frame. */
public class FilmBlendFilter extends TwoInputFilter {

    public FilmBlendFilter() {
        super(FilterFactory.shaderByName("film_blend"));
    }
}
