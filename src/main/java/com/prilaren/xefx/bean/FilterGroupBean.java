package com.prilaren.xefx.bean;

import java.util.List;

/** A filter group of filters_config.json; the favourites group holds copies matched by lutImage. */
public class FilterGroupBean extends ResGroup<FilterBean> {
    public List<FilterBean> filters;

    @Override
    protected List<FilterBean> items() {
        return filters;
    }

    @Override
    protected void setItems(List<FilterBean> items) {
        filters = items;
    }

    @Override
    protected Object keyOf(FilterBean item) {
        return item.lutImage;
    }
}
