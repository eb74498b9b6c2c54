/*
 * A SurfaceView that tracks whether its surface currently exists in the destroyed flag, which
 * starts as true, and lets callers attach their own SurfaceHolder callbacks.
 */
package com.prilaren.xefx.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SimpleSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private boolean destroyed = true;

    public SimpleSurfaceView(Context context) {
        this(context, null);
    }

    public SimpleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds to the holder's callback list, so several listeners can be attached and each receives
     * the surface events; nothing here removes them.
     */
    public void setViewListener(SurfaceHolder.Callback listener) {
        SurfaceHolder holder = getHolder();
        holder.addCallback(listener);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        destroyed = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        destroyed = true;
    }
}
