package com.prilaren.xefx.bean;

/** cpu_level.json: read whole; no field of it is used yet. */
public class CPUConfig {
}
