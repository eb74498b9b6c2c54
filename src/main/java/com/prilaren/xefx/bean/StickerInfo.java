package com.prilaren.xefx.bean;

/** A sticker view's size, place and rotation, saved with its bar so an edit can be undone. */
public class StickerInfo {
    public int width;
    public int height;
    public float x;
    public float y;
    public float rotation;
    public StickerBar originalStickerBar;
    public StickerBar copyStickerBar;

    public StickerBar getOriginalStickerBar() {
        return originalStickerBar;
    }
}
