/*
 * Base for element data that carries the page and index shared by every element, serialized under
 * those JSON names. It supplies default color behaviour: color type 0, texture id -1, color 0, an
 * empty color array, and setters that do nothing. Subclasses override only the color members they
 * use.
 */
package com.prilaren.textedit.text.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class HTBaseElementItem implements HTBaseElementInter, Serializable {
    @JSONField(name = "page")
    public int page = 0;
    @JSONField(name = "index")
    public int index = 0;


    @Override
    public void setColor(int color) {

    }

    @Override
    public int[] getColors() {
        return new int[0];
    }

    @Override
    public void setColors(int[] colors) {

    }

    @Override
    public int getColorType() {
        return 0;
    }

    @Override
    public int getColorTextureId() {
        return -1;
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public void setColorTextureId(int textureId) {

    }

    /**
     * Values returned by getElementType; retained only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ElementType {
        int Text = 0;
        int Shape = 1;
        int Seqframe = 2;
        int Pic = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorType {
        int Color = 0;
        int Texture = 1;
    }

}
