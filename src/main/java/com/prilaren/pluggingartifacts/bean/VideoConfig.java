package com.prilaren.pluggingartifacts.bean;

/**
 * A template's sample video to download.
 */
public class VideoConfig {
    public String fileName;

    public VideoConfig(String fileName) {
        this.fileName = fileName;
    }
}
