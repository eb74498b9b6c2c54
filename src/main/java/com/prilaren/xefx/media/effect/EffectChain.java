/*
 * Runs a list of filters as one. init, setSize, setScale and release are passed to every filter in
 * list order, and apply feeds the texture returned by each filter's apply into the next, returning
 * the last one's texture.
 */
package com.prilaren.xefx.media.effect;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters run one after another, each drawing the previous result into its own framebuffer.
 */
public class EffectChain extends EffectFilter {
    protected final List<EffectFilter> filters;

    public EffectChain() {
        this(null);
    }

    public EffectChain(List<EffectFilter> filters) {
        super(null, null);
        this.filters = filters != null ? filters : new ArrayList<>();
    }

    public void addPass(EffectFilter filter) {
        filters.add(filter);
    }

    public void addEffect(EffectFilter effect) {
        addPass(effect);
    }

    @Override
    public void init() {
        for (EffectFilter filter : filters) {
            filter.init();
        }
        // The chain has no program of its own; 0 marks it as initialized, since isInitialized
        // checks only for -1.
        program = 0;
        onInit();
    }

    @Override
    public void setSize(int width, int height) {
        for (EffectFilter filter : filters) {
            filter.setSize(width, height);
        }
        // The filters are sized before the chain's own onSizeChanged runs.
        super.setSize(width, height);
    }

    @Override
    public void setScale(float scale) {
        for (EffectFilter filter : filters) {
            filter.setScale(scale);
        }
        super.setScale(scale);
    }

    public int render(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        for (EffectFilter filter : filters) {
            texture = filter.apply(texture, vertices, texCoords);
        }
        // With filters A and B, texture t goes to A, A's output texture goes to B, and B's is
        // returned; an empty list returns t itself.
        return texture;
    }

    @Override
    public int apply(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        return render(texture, vertices, texCoords);
    }

    @Override
    public void release() {
        for (EffectFilter filter : filters) {
            filter.release();
        }
        program = -1;
    }
}
