package com.prilaren.pluggingartifacts.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A template's detail file (pulsely/music_template).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MusicTemplate {
}
