package com.prilaren.xefx.bean;

import java.util.List;

/** A water-flow group of waterflow_config.json; favourites are matched by name. */
public class WaterFlowGroupBean extends ResGroup<WaterFlowBean> {
    public List<WaterFlowBean> items;

    @Override
    protected List<WaterFlowBean> items() {
        return items;
    }

    @Override
    protected void setItems(List<WaterFlowBean> items) {
        this.items = items;
    }

    @Override
    protected Object keyOf(WaterFlowBean item) {
        return item.name;
    }
}
