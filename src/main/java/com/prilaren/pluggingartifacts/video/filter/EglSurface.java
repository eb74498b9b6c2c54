/*
 * Wraps one EGL window surface bound to an Android Surface and routes each operation through the
 * shared EffectRenderer: making it current, setting a presentation time, swapping buffers and
 * tearing it down. The constructor creates the EGL surface at once, so the renderer must already
 * be usable at that point. release() ends the lifecycle by destroying the EGL surface, and also
 * releases the Android Surface only when ownsSurface is true.
 */
package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * EGL 渲染表面。
 */
public class EglSurface {
    protected EffectRenderer egl;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private Surface surface;
    private boolean ownsSurface;

    public EglSurface(EffectRenderer egl, Surface surface, boolean ownsSurface) throws Exception {
        this.egl = egl;

        // The EGL surface is created before any field is stored, so if creation throws, the
        // constructor fails and no object exists.
        createWindowSurface(surface);
        this.surface = surface;
        this.ownsSurface = ownsSurface;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setPresentationTime(long nsecs) {
        egl.setPresentationTime(eglSurface, nsecs);
    }


    /**
     * Creates a window surface.
     * <p>
     * 如果先前创建了表面，则此方法将生成 IllegalStateException。
     * </p>
     */
    public void createWindowSurface(Object surface) throws Exception {
        // destroySurface() resets the handle to EGL_NO_SURFACE, and only after that can a new
        // surface be created here.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = egl.createWindowSurface(surface);
    }

    /**
     * Destroys the surface, if any.
     */
    public void destroySurface() {
        egl.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        cachedHeight = cachedWidth = -1;
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        // Failures are printed and then passed on to the caller.
        try {
            egl.makeCurrent(eglSurface);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public boolean swapBuffers() {
        boolean result = egl.swapBuffers(eglSurface);
        if (!result) {
            Log.d("GLSurface", "WARNING: swapBuffers() failed");
        }
        return result;
    }

    public void release() {
        destroySurface();
        if (surface != null) {
            if (ownsSurface)
                surface.release();
            // Clearing the reference makes a second release() skip the Surface step.
            surface = null;
        }
    }

}
