/*
 * Media kinds; MediaDecoder finds a video track for VIDEO, else audio.
 */
package com.prilaren.xefx.media;

public enum MediaType
{
    VIDEO, AUDIO, IMAGE, IMAGE_VIDEO
}
