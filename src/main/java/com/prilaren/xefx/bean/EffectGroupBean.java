package com.prilaren.xefx.bean;

import java.util.List;

/** An effect group of effect_config.json; favourites are matched by fileName. */
public class EffectGroupBean extends ResGroup<EffectBean> {
    public List<EffectBean> items;

    @Override
    protected List<EffectBean> items() {
        return items;
    }

    @Override
    protected void setItems(List<EffectBean> items) {
        this.items = items;
    }

    @Override
    protected Object keyOf(EffectBean item) {
        return item.fileName;
    }
}
