package com.prilaren.xefx.media.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * EGL window surface.
 * <p/>
 * It's good practice to explicitly release() the surface, preferably from a "finally" block.
 */
public class EglWindowSurface {
    protected EglCore core;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int lastWidth=-1, lastHeight=-1;
    private Surface surface;
    private boolean ownsSurface;

    /**
     * @param surfaceTexture the surface texture the EGL surface is created for
     */
    public EglWindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) throws Exception {
        this.core = eglCore;
        // This constructor does not keep the SurfaceTexture, so getSurface() returns null and
        // release() leaves it alone.
        createWindowSurface(surfaceTexture);
    }


    /**
     * Associates an EGL surface with the native window surface.
     * <p>
     * Set releaseSurface to true if you want the Surface to be released when release() is called.
     * This is convenient, but can interfere with framework classes that expect to manage
     * the Surface themselves (e.g. if you release a SurfaceView's Surface, the surfaceDestroyed()
     * callback won't fire).
     */
    public EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) throws Exception {
        this.core = eglCore;
        // The fields are set only after creation succeeds, so a failed creation leaves no Surface
        // to release.
        createWindowSurface(surface);
        this.surface = surface;
        this.ownsSurface = releaseSurface;
    }


    /**
     * Returns the Surface passed at construction, or null.
     */
    public Surface getSurface() {
        return surface;
    }

    /**
     * Sets the presentation time stamp in nanoseconds.
     *
     * @param nsecs
     */
    public void setPresentationTime(long nsecs) {
        core.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * Creates a window surface.
     * <p>
     * @param surface May be a Surface or SurfaceTexture.
     */
    public void createWindowSurface(Object surface) throws Exception {
        // Only one EGL surface may exist at a time, and destroySurface() resets the field to
        // EGL_NO_SURFACE so a new one can be created.
        if (this.eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = core.createWindowSurface(surface);
    }

    /**
     * Releases any resources associated with the EGL surface.
     * <p>
     * Does not require that the surface's EGL context be current.
     */
    public void destroySurface() {
        core.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        lastWidth=-1;
        lastHeight=-1;
    }




    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        core.makeCurrent(eglSurface);
    }

    /**
     * Calls eglSwapBuffers.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffers() {
        // A failure is logged and returned rather than thrown, so callers must check the result.
        boolean result = core.swapBuffers(eglSurface);

        if (!result) {
            Log.d("GLSurface", "WARNING: swapBuffers() failed");
        }
        return result;
    }

    /**
     * Releases the EGL surface and, if configured to do so, the Surface as well.
     */
    public void release() {
        // The EGL surface is always destroyed, while the Surface itself is released only when
        // ownsSurface was set.
        destroySurface();
        if (surface != null) {
            if (ownsSurface) {
                surface.release();
            }
            surface = null;
        }
    }

}
