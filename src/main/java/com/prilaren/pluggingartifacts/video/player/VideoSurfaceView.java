/*
 * Runs a dedicated render thread for this SurfaceView that draws frames through a VideoRenderer,
 * passing it a SurfaceTexture supplied by the caller. The thread owns a Looper and a
 * VideoRenderHandler, and every GL step is a message: 0 creates the context and surface, 1
 * releases only the window surface, 2 shuts down, 3 handles size changes, 4 draws, and 5 calls
 * onContextCreated. Creating the context does not announce it, so a caller must send
 * notifyContextReady after the surface exists and before it expects frames. Requests are dropped
 * while handler is null.
 */
package com.prilaren.pluggingartifacts.video.player;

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

import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.pluggingartifacts.video.filter.EffectRenderer;
import com.prilaren.pluggingartifacts.video.filter.EglSurface;

import java.lang.ref.WeakReference;

public class VideoSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    private volatile VideoRenderHandler handler;
    private VideoRenderer renderer;

    private boolean renderEnabled = true;

    /**
     * Both methods are invoked on the render thread.
     */
    public interface VideoRenderer {
        void onDrawFrame(SurfaceTexture surfaceTexture);
        void onContextCreated(EffectRenderer eglCore);
    }

    private static class VideoRenderHandler extends Handler {
        private EffectRenderer glCore;
        private EglSurface eglSurface;
        /**
         * The first non-null SurfaceTexture received is kept and reused for redraws that carry
         * none.
         */
        private SurfaceTexture surfaceTexture;
        private WeakReference<VideoSurfaceView> viewRef;

        public VideoRenderHandler(VideoSurfaceView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://initialize
                    createContext();
                    break;
                case 1://surfaceDestroyed
                    releaseContext();
                    break;
                case 2://Release
                    shutdown();
                    break;
                case 3://OnSurfaceSizeChanged
                    recreateSurface();
                    break;
                case 4:
                    drawFrame((SurfaceTexture) msg.obj);
                    break;
                case 5://notifyContextReady
                    viewRef.get().renderer.onContextCreated(glCore);
                    break;
                default:
                    break;
            }
        }

        /**
         * Reuses an existing context and builds the window surface only when none exists; a
         * makeCurrent failure is only printed, and the surface is kept.
         */
        private void createContext() {
            VideoSurfaceView view = viewRef.get();

            if (view == null) {
                ToastUtil.show("create gl context fail because surfaceView weak ref is null");
                return;
            }

            if (eglSurface != null) {
                return;
            }

            if (glCore == null) {
                glCore = new EffectRenderer(null, 1);
            }

            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception e) {
                return;
            }

            try {
                eglSurface.makeCurrent();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        private void drawFrame(SurfaceTexture surfaceTexture) {
            if (eglSurface == null) {
                return;
            }

            VideoSurfaceView view = viewRef.get();

            if (view == null || view.renderer == null) {
                return;
            }
            // Example: requestFrame(st) stores st; a later recreateSurface calls drawFrame(null),
            // which draws with st again.
            if (this.surfaceTexture == null) {
                this.surfaceTexture = surfaceTexture;
            }
            if (surfaceTexture == null) {
                surfaceTexture = this.surfaceTexture;
            }
            try {
                eglSurface.makeCurrent();
            } catch (RuntimeException e) {
                return;
            }
            // The viewport follows the view size on every frame, so size changes need no extra
            // state.
            GLES20.glViewport(0, 0, view.getWidth(), view.getHeight());
            view.renderer.onDrawFrame(surfaceTexture);
            eglSurface.swapBuffers();
        }

        /**
         * Only the window surface is released; glCore survives, so GL objects created in
         * onContextCreated stay usable once a new surface is made.
         */
        private void releaseContext() {
            Log.e("VideoSurfaceView", "releaseContext: ");
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
        }

        private void recreateSurface() {
            VideoSurfaceView view = viewRef.get();

            if (view == null) {
                ToastUtil.show("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // On the same Surface object the frame is redrawn twice with the cached texture. A
            // different Surface gets a new EglSurface on the kept context and one frame.
            if (eglSurface != null && eglSurface.getSurface() == view.getHolder().getSurface()) {
                drawFrame(null);
                drawFrame(null);
                return;
            }

            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }

            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception e) {
                releaseContext();
                return;
            }

            drawFrame(null);
        }

        /**
         * Frees the surface, then the context, then ends the loop so run() returns and clears
         * handler.
         */
        private void shutdown() {
            releaseContext();
            if (glCore != null) {
                glCore.release();
                glCore = null;
            }
            Looper.myLooper().quit();
        }
    }


    public VideoSurfaceView(Context context) {
        // Both shorter constructors pass through to the three-argument one, so the thread starts
        // once per view.
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startRenderThread();
    }

    private void startRenderThread() {
        getHolder().addCallback(this);
        /**这里Thread直接可以new一个，不用重写子类**/
        new Thread(this).start();
    }

    /**
     * Message 5 makes the renderer create its GL objects on the render thread.
     */
    public void notifyContextReady() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(5));
            Log.e("VideoSurfaceView", "onGLSurfaceCreated: 4");
        }
    }

    public void requestFrame(final SurfaceTexture surfaceTexture) {
        if (handler != null) {
            // The texture travels as msg.obj and is cast back in handleMessage.
            handler.sendMessage(handler.obtainMessage(4, surfaceTexture));
        }
    }

    public void requestRelease() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2));
        }
    }

    public EffectRenderer getGLCore() {
        VideoRenderHandler h = handler;
        return h != null ? h.glCore : null;
    }

    @Override
    public void run() {
        Looper.prepare();
        VideoRenderHandler h = new VideoRenderHandler(this);
        handler = h;
        // A surface created before the handler existed found it null, so it is created here.
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            h.sendMessage(h.obtainMessage(0));
        }
        Looper.loop();
        // Reached only after message 2 quits the looper.
        handler = null;
    }

    public void setRenderer(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (handler != null) {
            Log.e("VideoSurfaceView", "surfaceChanged:");
            handler.sendMessage(handler.obtainMessage(3));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0));
            Log.e("VideoSurfaceView", "surfaceCreated: ");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("VideoSurfaceView", "surfaceDestroyed: ");
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1));
        }
    }
}
