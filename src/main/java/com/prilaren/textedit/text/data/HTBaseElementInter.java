package com.prilaren.textedit.text.data;

/**
 * Editable object.
 *
 */
public interface HTBaseElementInter {


    /**
     * Get the color type label of the object.
     */
    int getColorType();

    /**
     * Set the color of the object.
     */
    void setColor(int color);

    /**
     * Get all the colors of the object.
     */
    int[] getColors();

    /**
     * Get the texture color of an object.
     */
    int getColorTextureId();

    /**
     * Get the color of an object.
     */
    int getColor();

    /**
     * Set the texture color of the object.
     */
    void setColorTextureId(int textureId);

    /**
     * set all the color of the object.
     */
    void setColors(int[] colors);


    /**
     * Get the type of the object.
     */
    int getElementType();
}
