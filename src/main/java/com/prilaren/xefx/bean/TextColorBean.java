package com.prilaren.xefx.bean;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** One colour of text_color_config.json, written as "#RRGGBB". */
public class TextColorBean {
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
