/*
 * Text element data: content with line-count and per-line limits, font, fill color or texture,
 * outline, shadow and visibility, each bound to a JSON key. Colors are held twice: as hex strings
 * under JSON keys and as ints returned by the getters. The string setters parse into the ints.
 * copyValueFromEntity copies the int colors but not the strings.
 */
package com.prilaren.textedit.text.data;

import android.graphics.Color;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 封装文字的数据结构
 */
public class HTTextItem extends HTBaseElementItem {

    @JSONField(name = "text")
    public String text = "";

    /**
     * Read by HTTextInputLayout as the cap on lines in the editor.
     */
    @JSONField(name = "maxLines")
    public int maxLines = 1;

    /**
     * Together with maxLines this sets the editor's total length cap: the defaults 1 and 20 allow
     * 20 + 0 = 20 characters.
     */
    @JSONField(name = "maxLengthPerLine")
    public int maxLengthPerLine = 20;

    @JSONField(name = "fontId")
    public int fontId = 0;


    @JSONField(name = "textColorType")
    public int textColorType = ColorType.Color;
    @JSONField(name = "textColorString")
    private String textColorString = "#FFFFFF";
    /**
     * Shares the JSON key textColorImageId with HTShapeItem's texture id.
     */
    @JSONField(name = "textColorImageId")
    public int textColorTextureId = -1;

    @JSONField(name = "outlineWidth")
    public float outlineWidth = 0;
    @JSONField(name = "outlineColorString")
    private String outlineColorString = "#ff888888";

    @JSONField(name = "shadowOpacity")
    public float shadowOpacity = 0.75f;
    @JSONField(name = "shadowBlur")
    public float shadowBlur = 0.5f;
    @JSONField(name = "shadowAngle")
    public float shadowAngle = 45;
    @JSONField(name = "shadowOffset")
    public float shadowOffset = 0;
    @JSONField(name = "shadowColorString")
    private String shadowColorString = "#ffff0000";

    @JSONField(name = "visible")
    public boolean visible = true;

    public int textColor = Color.BLACK;
    public int shadowColor = Color.RED;
    public int outlineColor = Color.GRAY;


    /**
     * Copies every public setting, including fontId and both limits, so a copy opened in the
     * editor keeps the same caps. The three private color strings are not copied.
     */
    public void copyValueFromEntity(HTTextItem another) {
        if (another == null) {
            return;
        }
        this.index = another.index;
        this.page = another.page;
        this.text = another.text;
        this.maxLines = another.maxLines;
        this.maxLengthPerLine = another.maxLengthPerLine;
        this.fontId = another.fontId;
        this.outlineColor = another.outlineColor;
        this.outlineWidth = another.outlineWidth;
        this.shadowAngle = another.shadowAngle;
        this.shadowBlur = another.shadowBlur;
        this.shadowColor = another.shadowColor;
        this.shadowOffset = another.shadowOffset;
        this.shadowOpacity = another.shadowOpacity;
        this.textColor = another.textColor;
        this.textColorTextureId = another.textColorTextureId;
        this.textColorType = another.textColorType;
        this.visible = another.visible;
    }

    public HTTextItem makeAnotherEntity() {
        HTTextItem copy = new HTTextItem();
        copy.copyValueFromEntity(this);
        return copy;
    }

    @Override
    public int getElementType() {
        return ElementType.Text;
    }

    @Override
    public int getColor() {
        return this.textColor;
    }

    /**
     * Switching to a plain color leaves the stored texture id in place; only the type changes.
     */
    @Override
    public void setColor(int textColor) {
        this.textColorType = ColorType.Color;
        this.textColor = textColor;
    }

    @Override
    public int getColorType() {
        return textColorType;
    }

    @Override
    public int getColorTextureId() {
        return textColorTextureId;
    }

    @Override
    public void setColorTextureId(int textureId) {
        this.textColorType = ColorType.Texture;
        this.textColorTextureId = textureId;
    }

    /**
     * The string is stored even when it is null, but then textColor keeps its old value. A
     * non-null string goes through Color.parseColor, e.g. "#FFFFFF" gives 0xFFFFFFFF, and an
     * unknown format throws IllegalArgumentException.
     */
    public void setTextColorString(String textColorString) {
        this.textColorString = textColorString;
        if (textColorString == null) {
            return;
        }
        textColor = Color.parseColor(textColorString);
    }

    /**
     * Same pattern as setTextColorString, applied to shadowColor.
     */
    public void setShadowColorString(String shadowColorString) {
        this.shadowColorString = shadowColorString;
        if (shadowColorString == null) {
            return;
        }
        shadowColor = Color.parseColor(shadowColorString);
    }

    /**
     * Same pattern as setTextColorString, applied to outlineColor.
     */
    public void setOutlineColorString(String outlineColorString) {
        this.outlineColorString = outlineColorString;
        if (outlineColorString == null) {
            return;
        }
        outlineColor = Color.parseColor(outlineColorString);
    }

}
