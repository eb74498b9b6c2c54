package com.prilaren.xefx.bean;

/** sub_config.json: read whole; no field of it is used yet. */
public class SubInfo {
}
