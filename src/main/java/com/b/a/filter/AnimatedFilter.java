/*
 * Adds a time source to a pipeline node: subclasses read timestamp in render, so setTimestamp must
 * be called before each frame. setIntensity does nothing unless a subclass overrides it.
 */
package com.b.a.filter;

import android.content.Context;

import com.b.a.base.ViewRegion;

public abstract class AnimatedFilter extends FilterNode {
    protected long timestamp;
    public AnimatedFilter(Context context, ViewRegion viewport) {
        super(context, viewport);
    }

    @Override
    public int render(int textureId) {
        return super.render(textureId);
    }

    @Override
    public void release() {
        super.release();
    }

    public void setIntensity(float intensity) {
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
