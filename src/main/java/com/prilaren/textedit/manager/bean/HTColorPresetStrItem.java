/*
 * Wraps one colour string and turns it into an Android colour int, accepting text with or without
 * a leading hash.
 */
package com.prilaren.textedit.manager.bean;

import android.graphics.Color;

import com.prilaren.utils.Logger;

public class HTColorPresetStrItem {
    private static final String TAG = "HTColorPresetStrItem";
    // "#FFFFFF"  "FFFFFF"  "000000"  "1B1B1B"
    public String colorStr;

    public HTColorPresetStrItem() {
    }

    public HTColorPresetStrItem(String colorStr) {
        this.colorStr = colorStr;
    }

    /**
     * A null string gives Color.TRANSPARENT. Spaces are stripped and a missing '#' is added before
     * Color.parseColor, so "FF 00 00" becomes "#FF0000". A parse failure is caught and yields 0,
     * which is the same value as transparent.
     */
    public int getColor() {
        if (colorStr == null) {
            return Color.TRANSPARENT;
        }
        int resultColor = 0;
        try {
            String replace = colorStr;
            if (colorStr.contains(" ")) {
                Logger.log(TAG, "getColor: 这个颜色配置里多了个空格哦!" + colorStr);
                replace = colorStr.replace(" ", "");
            }
            boolean startWithSharp = replace.startsWith("#");
            if (startWithSharp) {
                resultColor = Color.parseColor(replace);
            } else {
                resultColor = Color.parseColor("#" + replace);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultColor;
    }
}
