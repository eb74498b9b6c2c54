package com.prilaren.pluggingartifacts.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A named effect over part of a segment; times in seconds from the segment's start.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterBean {
    public String name;
    public float beginTime;
    public float duration;
}
