/*
 * Holds one sky entry as Jackson reads it from the sky config: the names of its cover, video or
 * image and optional LUT, how it blends, and its listing state (free, favourite, category,
 * colour). Helpers answer whether a LUT or blend images exist. copyInstance duplicates an entry,
 * and sendFirebaseResEvent reports an action on it under the "sky" resource type.
 */
package com.prilaren.xefx.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

import java.util.List;

/** One sky of sky_config.json: an image or video sky with an optional LUT, packed as name.zip. */
public class SkyFilterBean {
    public String name;
    public String showName;
    public String coverName;
    public String videoName;
    public String imageName;
    public String lutName;
    /**
     * Entries that leave out lutType or skyType keep these defaults, so a sky with no types is an
     * image sky with a normal LUT.
     */
    public LutType lutType = LutType.NORMAL;
    public SkyType skyType = SkyType.IMAGE;
    public int skyBlendMode;
    public List<BlendImage> blendImages;
    public boolean free;
    public boolean favorite;
    public String category;
    public String originCategory;
    public String colorString;
    public int downloadPro;

    public enum SkyType {
        IMAGE, VIDEO
    }

    /** How the LUT image is laid out; typeId is what the renderer takes. */
    public enum LutType {
        NORMAL(0), SKY(1);

        public final int typeId;

        LutType(int typeId) {
            this.typeId = typeId;
        }
    }

    /** Identifies the sky in the panel's per-sky strength maps. */
    @JsonIgnore
    public String getStringId() {
        return name;
    }

    public boolean hasLutImage() {
        // Null and "" both count as having no LUT.
        return !TextUtils.isEmpty(lutName);
    }

    public boolean hasBlendImages() {
        return blendImages != null && !blendImages.isEmpty();
    }

    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        return BlendImages.select(blendImages, false);
    }

    public SkyFilterBean copyInstance() {
        SkyFilterBean copy = new SkyFilterBean();
        copy.name = name;
        copy.showName = showName;
        copy.coverName = coverName;
        copy.videoName = videoName;
        copy.imageName = imageName;
        copy.lutName = lutName;
        copy.lutType = lutType;
        copy.skyType = skyType;
        copy.skyBlendMode = skyBlendMode;
        // The copy shares the same blendImages list object, so editing that list affects both
        // entries; every other field is a primitive or an immutable String or enum.
        copy.blendImages = blendImages;
        copy.free = free;
        copy.favorite = favorite;
        copy.category = category;
        copy.originCategory = originCategory;
        copy.colorString = colorString;
        copy.downloadPro = downloadPro;
        return copy;
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        EventTracker.sendResEvent(mediaType, "sky", name, action);
    }
}
