/*
 * Colour preset attached to an animation, holding default colour strings and the int arrays shapes
 * and texts.
 */
package com.prilaren.textedit.manager.bean;

import java.util.ArrayList;
import java.util.List;

public class HTTextAnimShowPresetItem {
    public String name;
    public List<String> defaultColor;
    public int[] shapes;
    public int[] texts;

    /**
     * Wraps each defaultColor string in an HTColorPresetStrItem, keeping their order; a null or
     * empty list gives a new empty list.
     */
    public List<HTColorPresetStrItem> getPresetStrItemList() {
        List<HTColorPresetStrItem> presetStrItems = new ArrayList<>();
        if (defaultColor == null || defaultColor.size() == 0) {
            return presetStrItems;
        }
        for (int i = 0; i < defaultColor.size(); i++) {
            presetStrItems.add(new HTColorPresetStrItem(defaultColor.get(i)));
        }
        return presetStrItems;
    }
}
