package com.prilaren.xefx.bean;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** One colour of text_color_config.json, written as "#RRGGBB". */
public class TextColorBean {
    // Named, or the ignored getColor() would drop it from the JSON too.
    @JsonProperty
    public String color;

    /** The default colour of a new text: white. */
    public static TextColorBean createTextColorBean() {
        TextColorBean bean = new TextColorBean();
        bean.color = "#FFFFFF";
        return bean;
    }

    @JsonIgnore
    public int getColor() {
        return Color.parseColor(color);
    }
}
