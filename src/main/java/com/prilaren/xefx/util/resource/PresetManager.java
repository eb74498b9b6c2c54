package com.prilaren.xefx.util.resource;

/**
 * Presets of the start-up load. No preset data or reader is part of this version, so there is
 * nothing to prepare; init keeps its place in ConfigManager's order.
 */
public class PresetManager {
    public static void init() {
    }
}
