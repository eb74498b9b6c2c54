/*
 * Describes an effect drawn by an overlay view: layerName selects the view, with optional fonts,
 * parameters, blend images, shader, and top, bottom or full-screen decor images.
 */
package com.prilaren.xefx.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.util.resource.EffectConfigUtil;

import java.util.List;

/** An effect drawn by an overlay view (layerName picks the view) with its decor, fonts and blends. */
public class ViewEffectBean {
    public String layerName;
    public List<String> fonts;
    public EffectParams effectParams;
    public List<BlendImage> blendImages;
    public LayerShaderBean layerShader;
    public BlendImage topDecor;
    public BlendImage bottomDecor;
    public BlendImage fullScreenDecor;
    public boolean beAffected;

    public boolean haveViewName() {
        // Null and "" both mean there is no view.
        return !TextUtils.isEmpty(layerName);
    }

    @JsonIgnore
    public String getFirstFontPath() {
        // With no fonts listed the result is null; otherwise only the first font name is resolved
        // to its material path.
        if (fonts == null || fonts.isEmpty()) return null;
        return EffectConfigUtil.getMaterialFile(fonts.get(0)).getPath();
    }

    public boolean hasEffectParam() {
        return effectParams != null;
    }

    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return BlendImages.select(blendImages, true);
    }

    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return BlendImages.select(blendImages, false);
    }
}
