/*
 * Renders into this view from a dedicated thread that runs its own Looper. SurfaceHolder callbacks
 * and attach and detach events, which arrive on the UI thread, become messages for RenderHandler,
 * so the EGL context, the window surface and every RenderCallback call stay on the render thread.
 * CREATE_GL_CONTEXT builds the context and surface, RECREATE_EGL_SURFACE rebuilds or reuses the
 * surface and redraws, RELEASE_EGL_SURFACE drops the surface, and QUIT tears everything down and
 * ends the loop. Detaching sends QUIT, and reattaching starts a fresh thread.
 */
package com.prilaren.xefx.media.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilaren.xefx.media.gl.EglCore;
import com.prilaren.xefx.media.gl.EglWindowSurface;

import java.lang.ref.WeakReference;

/**
 * 实现surfaceView的渲染的一个简单例子
 * 调用{@link RenderCallback} 进行渲染
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final String TAG = VideoSurfaceView.class.getSimpleName();
    /**
     * Written by the render thread in run and read by other threads; until run has set it,
     * lifecycle messages are skipped by the null checks.
     */
    private RenderHandler renderHandler;
    private RenderCallback renderer;
    /**
     * Set when a detach sends QUIT, so the next attach knows to start a new render thread.
     */
    private boolean renderThreadQuit;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public void setRenderer(RenderCallback renderer) {
        this.renderer = renderer;
    }

    /**
     * Registers this view for surface events and starts the render thread; surface events that
     * arrive before run creates the handler are dropped.
     */
    protected void startRenderThread() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        new Thread(this).start();
    }

    /**
     * Every method is called on the render thread: onContextCreated after a context message,
     * onSurfaceChanged on each surface change, onDrawFrame and then onFrameFinished around each
     * buffer swap, and onSurfaceDestroyed when the surface is released.
     */
    public interface RenderCallback {
        void onContextCreated(EglCore eglContext);

        void onSurfaceChanged(int width, int height);

        void onDrawFrame(SurfaceTexture tex);

        void onFrameFinished();

        void onSurfaceDestroyed();
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor starts the thread; the one-argument constructor reaches it through
        // this(context, null).
        startRenderThread();
    }

    /**
     * Both getters throw a NullPointerException while renderHandler is null, either before run
     * sets it or after the loop ends, and the fields they return may still be null before a
     * context message.
     */
    public EglCore getGLCore() {
        return renderHandler.eglCore;
    }

    public EglWindowSurface getPreviewGLSurface() {
        return renderHandler.eglSurface;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (renderThreadQuit) {
            renderThreadQuit = false;
            new Thread(this).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (renderHandler != null) {
            // QUIT is queued behind any pending messages, so those are handled before the context
            // is released.
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.QUIT));
            renderThreadQuit = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Looper.prepare must come before the Handler so that it binds to this thread's looper. loop()
     * blocks until quit stops it.
     */
    @Override
    public void run() {
        Looper.prepare();
        RenderHandler handler = new RenderHandler(this);
        renderHandler = handler;
        Looper.loop();
        // A newer thread started by a reattach may already have stored its own handler; clearing
        // only when it is still this one keeps the newer handler.
        if (renderHandler == handler) {
            renderHandler = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.CREATE_GL_CONTEXT));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.RECREATE_EGL_SURFACE));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.RELEASE_EGL_SURFACE));
        }
    }

    /**
     * 创建一个handler发送消息到GL渲染线程进行处理
     */
    private static class RenderHandler extends Handler {
        /**
         * Message codes for msg.what; DRAW_FRAME carries a SurfaceTexture, or null, in msg.obj.
         */
        static final int CREATE_GL_CONTEXT = 0;
        static final int RELEASE_EGL_SURFACE = 1;
        static final int QUIT = 2;
        static final int RECREATE_EGL_SURFACE = 3;
        static final int DRAW_FRAME = 4;

        //在handler中持有view的弱引用
        private WeakReference<VideoSurfaceView> viewRef;

        /**
         * Used only on the render thread. eglCore outlives surface changes and is freed only by
         * quit.
         */
        private EglCore eglCore;
        private EglWindowSurface eglSurface;
        /**
         * The first non-null SurfaceTexture passed to drawFrame, reused whenever a later draw gets
         * null.
         */
        private SurfaceTexture surfaceTexture;

        RenderHandler(VideoSurfaceView surfaceView) {
            viewRef = new WeakReference<>(surfaceView);
        }

        /**
         * Rebuilds the window surface when the holder's Surface object has changed and keeps it
         * otherwise; either way it reports the view size and redraws. A new surface is not made
         * current here; drawFrame does that.
         */
        private void recreateSurface() {
            VideoSurfaceView surfaceView = viewRef.get();
            if (surfaceView == null) {
                Log.e(TAG, "create gl context fail " + "because surfaceView weak ref is null");
                return;
            }
            //如果当前的EGLSurface为空 或者不是当前surfaceView的surface则重新创建
            if (eglSurface == null || eglSurface.getSurface() != surfaceView.getHolder().getSurface()) {
                if (eglSurface != null) {
                    eglSurface.release();
                    eglSurface = null;
                }
                try {
                    eglSurface = new EglWindowSurface(eglCore, surfaceView.getHolder().getSurface(), false);
                } catch (Exception e) {
                    Log.e(TAG, "create EGLSurface failed");
                    // On failure the renderer still gets onSurfaceDestroyed from releaseSurface,
                    // and no size report or draw follows.
                    releaseSurface();
                    return;
                }
                if (surfaceView.renderer != null) {
                    surfaceView.renderer.onSurfaceChanged(surfaceView.getWidth(), surfaceView.getHeight());
                }
                drawFrame(null);
            } else {
                if (surfaceView.renderer != null) {
                    surfaceView.renderer.onSurfaceChanged(surfaceView.getWidth(), surfaceView.getHeight());
                }
                drawFrame(null);
                drawFrame(null);
            }
        }

        /**
         * eglCore is made once and reused across surface recreation. Either creation failure
         * returns before onContextCreated, and so does a throwing makeCurrent.
         */
        private void createContext() {
            VideoSurfaceView surfaceView = viewRef.get();
            if (surfaceView == null) {
                Log.e(TAG, "createContext: create gl context fail " + "because surfaceView weak ref is null");
                return;
            }
            if (eglCore == null) {
                try {
                    eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                } catch (Exception e) {
                    Log.e(TAG, "create EGLSurface failed");
                    e.printStackTrace();
                    return;
                }
            }
            // Only a newly made surface is made current here; when a surface already exists, the
            // renderer is told about the context without a makeCurrent.
            if (eglSurface == null) {
                try {
                    eglSurface = new EglWindowSurface(eglCore, surfaceView.getHolder().getSurface(), false);
                } catch (Exception e) {
                    Log.e(TAG, "create EGLSurface failed");
                    e.printStackTrace();
                    return;
                }
                try {
                    eglSurface.makeCurrent();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Runs on every CREATE_GL_CONTEXT that gets this far, even when eglCore and eglSurface
            // were reused, so the renderer must cope with repeated calls.
            if (surfaceView.renderer != null) {
                surfaceView.renderer.onContextCreated(eglCore);
            }
        }

        /**
         * Skips the frame when there is no surface, or when neither the argument nor a cached
         * texture exists. && binds tighter than ||, so a non-null tex alone passes the first
         * check.
         */
        private void drawFrame(SurfaceTexture tex) {
            if (eglSurface == null || tex == null && surfaceTexture == null)
                return;
            VideoSurfaceView surfaceView = viewRef.get();
            if (surfaceView == null || surfaceView.renderer == null)
                return;
            else if (surfaceTexture == null) {
                // Cached only after the view and renderer are confirmed to exist.
                surfaceTexture = tex;
            }
            //如果外部没有传入SurfaceTexture则用自己的
            if (tex == null) {
                tex = surfaceTexture;
            }

            // makeCurrent comes before any GL call so that drawing targets this surface; on
            // failure the frame is skipped without a swap.
            try {
                eglSurface.makeCurrent();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The viewport follows the view's current size in pixels.
            GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
            surfaceView.renderer.onDrawFrame(tex);
            // swapBuffers presents the frame, and onFrameFinished is called only after it.
            eglSurface.swapBuffers();
            surfaceView.renderer.onFrameFinished();
        }

        /**
         * Releases only the window surface and keeps eglCore for a later surface; the renderer is
         * notified even when there was no surface to free.
         */
        private void releaseSurface() {
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            VideoSurfaceView surfaceView = viewRef.get();
            if (surfaceView == null || surfaceView.renderer == null)
                return;
            surfaceView.renderer.onSurfaceDestroyed();
        }

        /**
         * The surface is released before the core it was made from, and only then does the loop
         * stop.
         */
        private void quit() {
            releaseSurface();
            if (null != eglCore) {
                eglCore.release();
                eglCore = null;
            }
            // myLooper is the render thread's looper because handleMessage runs there; quitting it
            // makes Looper.loop in run return.
            Looper.myLooper().quit();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_GL_CONTEXT:
                    createContext();
                    break;
                case RECREATE_EGL_SURFACE:
                    recreateSurface();
                    break;
                case RELEASE_EGL_SURFACE:
                    releaseSurface();
                    break;
                case DRAW_FRAME:
                    // The cast requires msg.obj to be a SurfaceTexture or null.
                    drawFrame((SurfaceTexture) msg.obj);
                    break;
                case QUIT:
                    quit();
                    break;
                default:
                    break;
            }
        }
    }
}
