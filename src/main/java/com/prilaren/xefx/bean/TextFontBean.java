package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

/** One font of text_font_config*.json; an empty file means the system font. */
public class TextFontBean {
    public String name;
    public String file;
    public String displayName;
    public boolean pro;

    /** The default choice of a new text: the system font. */
    public static TextFontBean createTextFontBean() {
        TextFontBean bean = new TextFontBean();
        bean.name = "Default";
        bean.displayName = "Default";
        bean.file = "";
        return bean;
    }

    /** The cover of a font is its name as a PNG under text/covers. */
    @JsonIgnore
    public String getThumbnailName() {
        return name + ".png";
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        EventTracker.sendResEvent(mediaType, "font", name, action);
    }
}
