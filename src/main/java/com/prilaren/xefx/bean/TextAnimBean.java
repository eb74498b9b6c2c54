package com.prilaren.xefx.bean;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

import java.util.List;

/** A text animation of the text-animation configs, with the group it is listed under. */
public class TextAnimBean {
    /** No animation: the plain text. */
    public static final TextAnimBean NONE = new TextAnimBean();

    public int id;
    public String displayName;
    public int groupId;
    public List<HTTextItem> textItems;
    /** Set once the user picked a colour for this animation. */
    public boolean colorSet;

    public TextAnimBean() {
    }

    public TextAnimBean(HTTextAnimItem item, int groupId) {
        this.id = item.id;
        this.displayName = item.displayName;
        this.textItems = item.textItems;
        this.groupId = groupId;
    }

    public TextAnimBean(TextAnimBean src) {
        id = src.id;
        displayName = src.displayName;
        groupId = src.groupId;
        textItems = src.textItems;
        colorSet = src.colorSet;
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        EventTracker.sendResEvent(mediaType, "text", displayName, action);
    }
}
