package com.prilaren.xefx.bean;

/**
 * A text sticker's content and look (text, alignment, font, colour, animation), its place, and the
 * copies saved when an edit starts so that it can be undone.
 */
public class TextInfo {
    public String text;
    public int alignStyle;
    public TextFontBean textFontBean;
    public TextColorBean textColorBean;
    public TextAnimBean textAnimBean;
    public TextBar textBar;
    public int width;
    public int height;
    public float x;
    public float y;
    public float rotation;
    public String copyText;
    public TextFontBean copyTextFontBean;
    public TextColorBean copyTextColorBean;
    public TextAnimBean copyTextAnimBean;
    public TextBar copyTextBar;

    public TextBar getTextBar() {
        return textBar;
    }
}
