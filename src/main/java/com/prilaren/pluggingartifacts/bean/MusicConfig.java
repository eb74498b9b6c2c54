/*
 * Jackson fills this per entry and drops every key except music.
 */
package com.prilaren.pluggingartifacts.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An entry of gp_ugc_templates.json.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MusicConfig {
    public String music;
}
