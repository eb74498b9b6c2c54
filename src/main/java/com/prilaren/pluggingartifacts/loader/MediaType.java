/*
 * Tells images from videos; MediaGroupLoader chooses one by duration.
 */
package com.prilaren.pluggingartifacts.loader;

public enum MediaType {
    Video, Image;

    public boolean isVideo() {
        return this == Video;
    }

    public boolean isImage() {
        return this == Image;
    }
}
