/*
 * Runs a list of GlFilter passes in order, each one taking the previous pass's output texture as
 * input.
 */
package com.prilaren.pluggingartifacts.video.filter;

import java.util.List;

public class FilterChain {
    private List<GlFilter> filters;

    public FilterChain(List<GlFilter> filters) {
        this.filters = filters;
    }

    public void destroy() {
        for (GlFilter filter : filters) {
            filter.destroy();
        }
        // Empties the list, so later calls do nothing.
        filters.clear();
    }

    public void setTime(float time) {
        for (GlFilter filter : filters) {
            filter.setTime(time);
        }
    }

    /**
     * Every filter but the last renders offscreen and its texture feeds the next one; the last
     * draws to the current target, and an empty list draws nothing.
     */
    public void draw(int texture) {
        for (int i = 0; i < filters.size(); i++) {
            GlFilter filter = filters.get(i);
            if (i == filters.size() - 1) {
                filter.draw(texture);
            } else {
                texture = filter.renderToTexture(texture);
            }
        }
    }

    public void setSize(int width, int height) {
        for (GlFilter filter : filters) {
            filter.setSize(width, height);
        }
    }

    /**
     * Unlike draw, the last filter renders offscreen too; with no filters the input texture is
     * returned unchanged.
     */
    public int renderToTexture(int texture) {
        for (int i = 0; i < filters.size(); i++) {
            GlFilter filter = filters.get(i);
            texture = filter.renderToTexture(texture);
        }
        return texture;
    }
}
