/*
 * Describes one LUT filter with its cover and display name, a field-by-field copy, and an
 * analytics helper that reports actions under the filter kind.
 */
package com.prilaren.xefx.bean;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

/** One LUT filter of filters_config.json; public fields are the JSON keys. */
public class FilterBean {
    public String category;
    public String lutImage;
    public String coverImage;
    public String showName;
    public boolean free;
    public boolean favorite;
    public String originCategory;
    public String colorString;
    public int downloadPro;

    /**
     * Every field is a string, boolean or int, so the copy shares nothing mutable with the
     * original.
     */
    public FilterBean copyInstance() {
        FilterBean copy = new FilterBean();
        copy.category = category;
        copy.lutImage = lutImage;
        copy.coverImage = coverImage;
        copy.showName = showName;
        copy.free = free;
        copy.favorite = favorite;
        copy.originCategory = originCategory;
        copy.colorString = colorString;
        copy.downloadPro = downloadPro;
        return copy;
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        // The event name is filter_ followed by showName.
        EventTracker.sendResEvent(mediaType, "filter", showName, action);
    }
}
