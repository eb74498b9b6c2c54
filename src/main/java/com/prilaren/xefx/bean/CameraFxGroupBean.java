package com.prilaren.xefx.bean;

import java.util.List;

/** A camera-motion group of camerafx_config.json; favourites are matched by name. */
public class CameraFxGroupBean extends ResGroup<CameraFxBean> {
    public List<CameraFxBean> items;

    @Override
    protected List<CameraFxBean> items() {
        return items;
    }

    @Override
    protected void setItems(List<CameraFxBean> items) {
        this.items = items;
    }

    @Override
    protected Object keyOf(CameraFxBean item) {
        return item.name;
    }
}
