package com.prilaren.xefx.bean;

import java.util.List;

/** A sky group of sky_config.json; favourites are matched by name. */
public class SkyGroupBean extends ResGroup<SkyFilterBean> {
    public List<SkyFilterBean> skyItems;

    @Override
    protected List<SkyFilterBean> items() {
        return skyItems;
    }

    @Override
    protected void setItems(List<SkyFilterBean> items) {
        skyItems = items;
    }

    @Override
    protected Object keyOf(SkyFilterBean item) {
        return item.name;
    }
}
