/*
 * Shape element data whose fill is either a list of colors or a texture id, chosen by
 * shapeColorType. setColor and setColors switch the type to Color, and setColorTextureId switches
 * it to Texture. Colors arrive as hex strings through setColorsString, which parses them into
 * shapeColor, with colorsPercent kept alongside. copyValueFromEntity assigns the array fields
 * directly, so the copy and the source share the same arrays.
 */
package com.prilaren.textedit.text.data;

import android.graphics.Color;

import com.alibaba.fastjson.annotation.JSONField;

public class HTShapeItem extends HTBaseElementItem {

    @JSONField(name = "visible")
    public boolean visible = true;

    @JSONField(name = "shapeColorType")
    public int shapeColorType = ColorType.Color;
    /**
     * Stored under the JSON key textColorImageId, the same key HTTextItem uses for its texture id.
     */
    @JSONField(name = "textColorImageId")
    public int shapeColorTextureId = -1;
    public int[] shapeColor;
    @JSONField(name = "colorsString")
    private String[] colorsString;
    @JSONField(name = "colorsPercent")
    public float[] colorsPercent;

    @Override
    public int getElementType() {
        return ElementType.Shape;
    }

    public void copyValueFromEntity(HTShapeItem another) {
        if (another == null) {
            return;
        }

        this.visible = another.visible;

        this.shapeColorType = another.shapeColorType;
        this.shapeColorTextureId = another.shapeColorTextureId;
        this.shapeColor = another.shapeColor;
        this.colorsString = another.colorsString;
        this.colorsPercent = another.colorsPercent;

        this.shapeColor = another.shapeColor;

        this.page = another.page;
        this.index = another.index;
    }

    public HTShapeItem makeAnotherEntity() {
        HTShapeItem copy = new HTShapeItem();
        copy.copyValueFromEntity(this);

        return copy;
    }

    /**
     * Null leaves both fields unchanged. Otherwise each string goes through Color.parseColor, e.g.
     * "#FF0000" becomes 0xFFFF0000, and an unknown format throws IllegalArgumentException. The
     * color type is not changed here.
     */
    public void setColorsString(String[] colors) {
        if (colors == null) {
            return;
        }
        colorsString = colors;
        shapeColor = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            shapeColor[i] = Color.parseColor(colors[i]);
        }
    }

    @Override
    public void setColor(int color) {
        shapeColorType = ColorType.Color;
        shapeColor = new int[1];
        shapeColor[0] = color;
    }

    /**
     * May return null, unlike getColor, which fills in white first.
     */
    @Override
    public int[] getColors() {
        return shapeColor;
    }

    @Override
    public int getColor() {
        // With no colors set, this getter stores a one-element white array and returns white.
        if (shapeColor == null) {
            shapeColor = new int[1];
            shapeColor[0] = Color.WHITE;
        }
        return shapeColor[0];
    }

    @Override
    public void setColorTextureId(int textureId) {
        shapeColorType = ColorType.Texture;
        shapeColorTextureId = textureId;
    }


    @Override
    public void setColors(int[] colors) {
        shapeColorType = ColorType.Color;
        shapeColor = colors;
    }

    public float[] getColorsPercent() {
        return colorsPercent;
    }

    @Override
    public int getColorTextureId() {
        return shapeColorTextureId;
    }

    @Override
    public int getColorType() {
        return shapeColorType;
    }
}
