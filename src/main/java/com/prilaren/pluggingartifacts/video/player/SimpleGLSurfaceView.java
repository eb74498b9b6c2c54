/*
 * Draws through a caller-supplied GLRenderer on a dedicated render thread that owns an EGL context
 * and a window surface for this SurfaceView. The constructor registers the holder callback and
 * starts the thread, and run() builds a Looper and a SimpleRenderHandler. Every GL step then runs
 * as a message on that thread: 0 creates the context and surface, 1 drops the surface, 2 shuts
 * down, 3 handles size changes, 4 draws, and 5 re-announces the context. Surface callbacks and
 * public requests only post these messages, and they are dropped while handler is null. The
 * renderer must be set before the surface comes up, or no frame is drawn.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilaren.pluggingartifacts.util.DebugLog;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.pluggingartifacts.video.filter.EffectRenderer;
import com.prilaren.pluggingartifacts.video.filter.EglSurface;

import java.lang.ref.WeakReference;

public class SimpleGLSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    private GLRenderer renderer;
    private volatile SimpleRenderHandler handler;

    /**
     * Callbacks run on the render thread; onSurfaceSizeChanged is optional and empty by default.
     */
    public abstract static class GLRenderer {
        public abstract void onDrawFrame();

        public void onSurfaceSizeChanged() {//OnSurfaceSizeChanged
        }

        public abstract void onGLSurfaceCreated(EffectRenderer eglCore);

        public abstract void onGLSurfaceDestroyed(EffectRenderer eglCore);
    }

    /**
     * Holds all GL state and is touched only from the render thread; the view is held weakly so
     * the thread does not keep it alive.
     */
    private static class SimpleRenderHandler extends Handler {
        private EffectRenderer glCore;
        private EglSurface eglSurface;
        private WeakReference<SimpleGLSurfaceView> viewRef;

        /**
         * Set only after the renderer has accepted the new context; drawFrame does nothing until
         * then.
         */
        private boolean contextReady;

        public SimpleRenderHandler(SimpleGLSurfaceView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://initialize
                    createContext();
                    break;
                case 1://surfaceDestroyed
                    releaseSurface();
                    break;
                case 2://Release
                    shutdown();
                    break;
                case 3://OnSurfaceSizeChanged
                    recreateSurface();
                    break;
                case 4:
                    drawFrame();
                    break;
                case 5://notifyContextReady
                    // Calls onGLSurfaceCreated again with the existing context, without creating
                    // anything.
                    viewRef.get().renderer.onGLSurfaceCreated(glCore);

                    break;
                default:
                    break;
            }
        }

        private void createContext() {
            SimpleGLSurfaceView view = viewRef.get();

            if (view == null) {
                ToastUtil.show("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // An existing surface means setup is done, so repeated create messages, such as one
            // from run() and one from surfaceCreated, do nothing.
            if (eglSurface != null) {
                return;
            }

            // The context outlives surfaces, so after a destroy and a new surfaceCreated the same
            // glCore is reused and only the EglSurface is rebuilt.
            if (glCore == null) {
                glCore = new EffectRenderer(null, 1);
            }

            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception e) {
                ToastUtil.show("create EGLSurface failed");
                return;
            }

            try {
                eglSurface.makeCurrent();
            } catch (RuntimeException e) {
                return;
            }

            // With no renderer set, this call throws a NullPointerException; it is caught, so
            // contextReady stays false and frames are skipped.
            try {
                view.renderer.onGLSurfaceCreated(glCore);
                contextReady = true;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        private void recreateSurface() {
            SimpleGLSurfaceView view = viewRef.get();

            if (view == null) {
                ToastUtil.show("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // A size change on the same Surface object only tells the renderer. A new Surface gets
            // a fresh EglSurface on the kept context and an immediate frame.
            if (eglSurface != null && eglSurface.getSurface() == view.getHolder().getSurface()) {
                if (view.renderer != null) {
                    view.renderer.onSurfaceSizeChanged();
                }
                return;
            }

            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }

            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception e) {
                ToastUtil.show("create EGLSurface failed");
                releaseSurface();
                return;
            }

            drawFrame();
        }

        private void drawFrame() {
            if (!contextReady || eglSurface == null) {
                return;
            }

            SimpleGLSurfaceView view = viewRef.get();

            if (view == null || view.renderer == null) {
                return;
            }

            try {
                eglSurface.makeCurrent();
            } catch (RuntimeException e) {
                return;
            }
            // A renderer exception is printed and the buffers are still swapped, so whatever was
            // drawn so far is presented.
            try {
                view.renderer.onDrawFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            eglSurface.swapBuffers();
        }

        private void releaseSurface() {
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
        }

        /**
         * Lets the renderer free its GL objects before the context itself is released.
         */
        private void releaseContext() {
            SimpleGLSurfaceView view = viewRef.get();
            if (view != null && view.renderer != null) {
                view.renderer.onGLSurfaceDestroyed(glCore);
            }
            if (glCore != null) {
                glCore.release();
                glCore = null;
            }
            contextReady = false;
        }

        private void shutdown() {
            releaseSurface();
            releaseContext();
            // Quitting the looper lets run() return, which clears handler so later requests are
            // dropped.
            Looper.myLooper().quit();
        }
    }


    public SimpleGLSurfaceView(Context context) {
        super(context);
        startRenderThread();
    }

    public SimpleGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        startRenderThread();
    }

    private void startRenderThread() {
        // The callback is registered before the thread starts so no surface event is missed;
        // events that arrive before the handler exists are caught up in run().
        getHolder().addCallback(this);

        /**这里Thread直接可以new一个，不用重写子类**/
        new Thread(this).start();
    }

    /**
     * This posts message 4 to the render thread. handler is null until run() has created it, and
     * the request is dropped then.
     */
    public void requestRender() {
        SimpleRenderHandler h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(4));
        }
    }

    /**
     * Runs the task on the render thread after any messages already queued; it is dropped while no
     * handler exists.
     */
    public void queueEvent(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Releases the surface and context and ends the render thread. Only the constructors start a
     * thread, so the view cannot draw afterwards.
     */
    public void requestDestroy() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2));
        }
    }

    /**
     * Read from the calling thread without locking; returns null before the thread is ready, after
     * shutdown, or before the first context exists.
     */
    public EffectRenderer getGLCore(){
        SimpleRenderHandler h = handler;
        return h != null ? h.glCore : null;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler is created on the render thread, so its messages run there. Surface
        // callbacks arriving before this point find handler null, so a surface that is already
        // valid is created here.
        SimpleRenderHandler h = new SimpleRenderHandler(this);
        handler = h;
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            h.sendMessage(h.obtainMessage(0));
        }
        Looper.loop();

        // Reached only after shutdown quits the looper.
        handler = null;

        DebugLog.log("SimpleGLSurface thread exit");
    }

    public void setRenderer(GLRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(3));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1));
        }
    }
}
