package com.prilaren.xefx.bean;

/** rating_config.json: read whole; no field of it is used yet. */
public class RatingConfig {
}
