/*
 * Named colour preset whose presets field holds rows of colour entries as a nested list.
 */
package com.prilaren.textedit.manager.bean;

import java.util.List;

public class HTColorPresetItem {
    public String name;
    public List<List<HTColorPresetStrItem>> presets;
}
