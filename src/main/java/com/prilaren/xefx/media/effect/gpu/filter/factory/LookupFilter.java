package com.prilaren.xefx.media.effect.gpu.filter.factory;

import com.prilaren.xefx.media.effect.gpu.filter.ImageInputFilter;
import com.prilaren.xefx.media.effect.gpu.filter.TwoInputFilter;

/**
 * Colour lookup through a 512 x 512 table image; "intensity" mixes it with the frame.
 */
public class LookupFilter extends ImageInputFilter {
    private final TwoInputFilter lookup;

    LookupFilter(TwoInputFilter lookup, String tableAsset) {
        super(lookup, tableAsset);
        this.lookup = lookup;
    }

    @Override
    public void setFloat(String name, float value) {
        lookup.setFloat(name, value);
    }
}
