package com.prilaren.xefx.media.effect.gpu.filter.factory;

import com.prilaren.xefx.media.effect.gpu.filter.TwoInputFilter;
import com.prilaren.xefx.media.geometry.GlUtil;

/**
 * Shader text and lookup tables of the preset filters, all hidden assets under effects/.
 */
public class FilterFactory {
    public static final String FOLDER = "effects/";

    public static String shaderFromAsset(String path) {
        return GlUtil.loadShaderSource(FOLDER + path, true);
    }

    /** A shader shared by several presets. */
    public static String shaderByName(String name) {
        return shaderFromAsset("filters/" + name);
    }

    public static LookupFilter lookupFilter(String table) {
        return new LookupFilter(new TwoInputFilter(shaderByName("lookup")), FOLDER + "lookup/" + table);
    }
}
