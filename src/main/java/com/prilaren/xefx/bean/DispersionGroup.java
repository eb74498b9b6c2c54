/*
 * Binds the dispersions list to the shared group operations, keyed by dispersion name, and exposes
 * the localized category as the group's name.
 */
package com.prilaren.xefx.bean;

import java.util.List;

/** A dispersion group of dispersion_config.json; favourites are matched by name. */
public class DispersionGroup extends ResGroup<Dispersion> {
    public List<Dispersion> dispersions;

    @Override
    protected List<Dispersion> items() {
        return dispersions;
    }

    @Override
    protected void setItems(List<Dispersion> items) {
        dispersions = items;
    }

    @Override
    protected Object keyOf(Dispersion item) {
        return item.name;
    }

    /**
     * Jackson ignores this getter, so the computed name is not written out as a property.
     */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public String getLocalizedName() {
        return getCategoryByLanguage();
    }
}
