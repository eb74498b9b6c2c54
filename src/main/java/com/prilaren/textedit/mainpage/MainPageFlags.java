/*
 * Holds two kinds of booleans. Static flags are shared by all code in the process and are cleared
 * together by resetFlags. Instance flags belong to each object and start false with every new one.
 */
package com.prilaren.textedit.mainpage;

/**
 * Once-per-session analytics flags of the text editor (static, reset when the editor opens) and the
 * bottom tabs' first-click flags (one set per editor).
 */
public class MainPageFlags {
    public static boolean colorSwatchClicked;
    public static boolean customColorClicked;
    public static boolean favoriteClickLogged;
    public static boolean favoriteTabStyleClickLogged;
    public static boolean favoriteTabTracked;
    public static boolean fontDownloadLogged;
    public static boolean fontSelectLogged;
    public static boolean inputConfirmClickLogged;
    public static boolean picChanged;
    public static boolean recentTabStyleClickLogged;
    public static boolean recentTabTracked;
    public static boolean recordSaved;
    public static boolean resetColorLogged;
    public static boolean shapeTextureClicked;
    public static boolean textBoxClickLogged;
    public static boolean textTextureClicked;
    public static boolean thumbnailShownLogged;
    public static boolean unfavoriteClickLogged;

    /**
     * resetFlags does not touch these instance fields. Clearing them means discarding the object
     * and creating a new one.
     */
    public boolean styleClicked;
    public boolean picClicked;
    public boolean textClicked;
    public boolean fontClicked;
    public boolean colorClicked;
    public boolean spacingClicked;
    public boolean outlineClicked;
    public boolean shadowClicked;

    /**
     * A static flag added above must also be added to one of these chained assignments, or it
     * keeps its value after a reset.
     */
    public static void resetFlags() {
        colorSwatchClicked = customColorClicked = favoriteClickLogged = favoriteTabStyleClickLogged = false;
        favoriteTabTracked = fontDownloadLogged = fontSelectLogged = inputConfirmClickLogged = false;
        picChanged = recentTabStyleClickLogged = recentTabTracked = recordSaved = resetColorLogged = false;
        shapeTextureClicked = textBoxClickLogged = textTextureClicked = thumbnailShownLogged = false;
        unfavoriteClickLogged = false;
    }
}
