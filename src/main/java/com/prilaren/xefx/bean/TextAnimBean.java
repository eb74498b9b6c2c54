package com.prilaren.xefx.bean;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

/**
 * A text animation of the text-animation configs (the item itself, which the text views play),
 * with the group it is listed under.
 */
public class TextAnimBean extends HTTextAnimItem {
    /** No animation: the plain text, one text item. */
    public static final TextAnimBean NONE = new TextAnimBean();

    static {
        NONE.copyFullValueFromEntity(new HTTextAnimItem());
        NONE.textItems.add(new HTTextItem());
    }

    public int groupId;
    /** Set once the user picked a colour for this animation. */
    public boolean colorSet;

    public TextAnimBean() {
    }

    public TextAnimBean(HTTextAnimItem item, int groupId) {
        copyFullValueFromEntity(item);
        this.groupId = groupId;
    }

    /** A deep copy, so that its text items can be changed without touching the source. */
    public TextAnimBean(TextAnimBean src) {
        copyFullValueFromEntity(src);
        groupId = src.groupId;
        colorSet = src.colorSet;
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        EventTracker.sendResEvent(mediaType, "text", displayName, action);
    }
}
