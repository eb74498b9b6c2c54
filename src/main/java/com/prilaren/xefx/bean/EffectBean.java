/*
 * Holds one effect entry with its cover, file name, pricing flags and localized display names. It
 * offers a field-by-field copy and an analytics helper that reports the effect under the layout
 * kind.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.RegionUtils;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

/** One effect of effect_config.json: a view, video, prism or sticker effect (one of them is set). */
public class EffectBean {
    public int id;
    public String displayName;
    public String displayNameCN;
    public String displayNameTC;
    public String displayNameJP;
    public String showImage;
    public String fileName;
    public boolean free;
    public boolean favorite;
    public String category;
    public String originCategory;
    public String colorString;
    public int downloadPro;
    public ViewEffectBean viewEffect;
    public VideoEffect videoEffect;
    public PrismEffect prismEffect;
    public StickerEffect stickerEffect;

    /**
     * The copy is shallow for the four effect objects: copy and original share the same
     * viewEffect, videoEffect, prismEffect and stickerEffect, so changing one of those objects
     * changes both.
     */
    public EffectBean copyInstance() {
        EffectBean copy = new EffectBean();
        copy.id = id;
        copy.displayName = displayName;
        copy.displayNameCN = displayNameCN;
        copy.displayNameTC = displayNameTC;
        copy.displayNameJP = displayNameJP;
        copy.showImage = showImage;
        copy.fileName = fileName;
        copy.free = free;
        copy.favorite = favorite;
        copy.category = category;
        copy.originCategory = originCategory;
        copy.colorString = colorString;
        copy.downloadPro = downloadPro;
        copy.viewEffect = viewEffect;
        copy.videoEffect = videoEffect;
        copy.prismEffect = prismEffect;
        copy.stickerEffect = stickerEffect;
        return copy;
    }

    @JsonIgnore
    public String getDisplayNameByLanguage() {
        // Hands the default name and its three translations to RegionUtils.byLanguage, which makes
        // the choice.
        return RegionUtils.byLanguage(displayName, displayNameCN, displayNameTC, displayNameJP);
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        // Uses the default displayName, not the localized one, so events carry the same name in
        // every language.
        EventTracker.sendResEvent(mediaType, "layout", displayName, action);
    }
}
