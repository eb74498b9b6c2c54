package com.prilaren.xefx.media.effect.gpu.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of nodes run as one: the frame goes to slot 0 of the initial nodes, and the terminal
 * node's output is the group's.
 */
public class FilterGroup<T extends Effect> extends Effect {
    private final List<T> filters = new ArrayList<>();
    private T[] initialFilters;
    private T terminalFilter;

    public void addFilter(T filter) {
        filters.add(filter);
    }

    public void setInitialFilters(T[] initialFilters) {
        this.initialFilters = initialFilters;
    }

    public void setTerminalFilter(T terminalFilter) {
        this.terminalFilter = terminalFilter;
    }

    @Override
    public void init() {
        for (T filter : filters) {
            filter.init();
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        for (T filter : filters) {
            filter.setSize(width, height);
        }
    }

    @Override
    protected int draw() {
        for (T filter : initialFilters) {
            filter.setInput(0, inputs[0]);
        }
        return terminalFilter.getOutput();
    }

    @Override
    public void release() {
        for (T filter : filters) {
            filter.release();
        }
    }
}
