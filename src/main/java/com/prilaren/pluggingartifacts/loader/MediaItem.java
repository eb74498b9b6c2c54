/*
 * Plain record for one media file, with public fields filled by MediaGroupLoader. The display size
 * getters swap width and height when the rotation is a quarter turn.
 */
package com.prilaren.pluggingartifacts.loader;

public class MediaItem {
    public MediaType type;
    public String path;
    public long duration;
    public int width;
    public int height;
    public int rotation;
    public float matrix[];
    public String displayName;
    public String mimeType;
    public int index;
    public long timestamp = 0L;

    /**
     * Rotation 90 or 270 gives a nonzero remainder, so a 1920x1080 item at 90 reports display
     * width 1080.
     */
    public int getDisplayWidth() {
        int tmp = rotation % 180;
        if (tmp == 0) {
            return width;
        }
        return height;
    }

    public int getDisplayHeight() {
        int tmp = rotation % 180;
        if (tmp == 0) {
            return height;
        }
        return width;
    }
}
