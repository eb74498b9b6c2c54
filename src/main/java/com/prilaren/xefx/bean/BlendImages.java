package com.prilaren.xefx.bean;

import java.util.ArrayList;
import java.util.List;

/** Splits an effect's blend images into its LUTs and the images blended over the frame. */
final class BlendImages {
    private BlendImages() {
    }

    static List<BlendImage> select(List<BlendImage> images, boolean lut) {
        if (images == null) return null;
        List<BlendImage> result = new ArrayList<>();
        for (BlendImage image : images) {
            if (image.lut == lut) result.add(image);
        }
        return result;
    }
}
