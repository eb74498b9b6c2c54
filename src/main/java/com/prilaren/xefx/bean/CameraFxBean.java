/*
 * Holds one camera-motion effect as read from config, copies it field by field, and reports user
 * actions on it under the camerafx resource kind.
 */
package com.prilaren.xefx.bean;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

/** One camera-motion effect of camerafx_config.json with its still and animated covers. */
public class CameraFxBean {
    public String name;
    public String cover;
    public String gifCover;
    public boolean pro;
    public boolean favorite;
    public String category;
    public String originCategory;
    public String colorString;

    public boolean proItem() {
        return pro;
    }

    /**
     * Every field is a string or a primitive, so changing the copy never alters the original.
     */
    public CameraFxBean copyInstance() {
        CameraFxBean copy = new CameraFxBean();
        copy.name = name;
        copy.cover = cover;
        copy.gifCover = gifCover;
        copy.pro = pro;
        copy.favorite = favorite;
        copy.category = category;
        copy.originCategory = originCategory;
        copy.colorString = colorString;
        return copy;
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        // The event name is camerafx_ followed by the effect name.
        EventTracker.sendResEvent(mediaType, "camerafx", name, action);
    }
}
