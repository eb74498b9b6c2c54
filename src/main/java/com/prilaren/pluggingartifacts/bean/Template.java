package com.prilaren.pluggingartifacts.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An entry of gp_templates.json: a beat template's music, sample video and detail file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Template {
    public String name;
    public String music;
    public String video;
    public String detail;
    public double duration;
    public boolean pro;
    /** Placeholder cover index, -1 until the adapter picks one. */
    @JsonIgnore
    public int random = -1;
    @JsonIgnore
    public int percent;

    /** Download progress of the music, 0-100. */
    public int getPercent() {
        return percent;
    }
}
