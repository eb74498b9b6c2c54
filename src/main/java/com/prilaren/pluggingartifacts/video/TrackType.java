/*
 * Selects which kind of track TrackDecoder opens: the first video track or the first audio track.
 */
package com.prilaren.pluggingartifacts.video;

public enum TrackType {
    VIDEO,
    AUDIO
}
