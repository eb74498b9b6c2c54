/*
 * Runs an EGL context on its own HandlerThread and drives it through messages: the request
 * methods, callable from any thread, send codes 0 to 4 that handleMessage dispatches to the
 * create, release, destroy, recreate-surface and draw steps, so all EGL work happens on that one
 * thread. createContext has to run before the other steps do useful work, since it builds the
 * EglCore, a window surface on a dummy texture and a small offscreen surface. recreateSurface then
 * swaps in a window surface on the Surface given to requestRecreateSurface, and drawFrame asks the
 * Listener to draw before it swaps buffers. destroyContext releases everything, quits the thread
 * and clears the handler, after which every request is ignored.
 */
package com.prilaren.xefx.media.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.prilaren.xefx.media.gl.EglCore;
import com.prilaren.xefx.media.gl.EglWindowSurface;

public class GlHandler implements Handler.Callback {

  /**
   * Starts true, becomes false only after createContext succeeds, and becomes true again at the
   * start of destroyContext; volatile so other threads see the latest value.
   */
  private volatile boolean released = true;

  private HandlerThread glThread;
  private Surface surface;
  private SurfaceTexture dummyTexture, outputTexture;
  private EglCore eglCore;
  private EGLSurface eglSurface;
  private EglWindowSurface windowSurface;
  /**
   * Set to null by destroyContext; each public method copies it to a local first, so the null
   * check and the send use the same reference.
   */
  private volatile Handler handler;
  private Listener listener;

  public GlHandler() {
    glThread = new HandlerThread("GLHandlerThread");
    glThread.start();
    handler = new Handler(glThread.getLooper(), this);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void post(Runnable r) {
    Handler h = handler;
    if (h == null) {
      return;
    }
    h.post(r);
  }

  public void cancel(Runnable r) {
    Handler h = handler;
    if (h == null) {
      return;
    }
    h.removeCallbacks(r);
  }

  /**
   * Frees the window surface and dummy texture, then makes the offscreen surface current so the
   * context stays bound to a surface; notify is true only on the message-1 path.
   */
  private void release(boolean notify) {
    if (windowSurface != null) {
      windowSurface.release();
      windowSurface = null;
    }
    if (dummyTexture != null) {
      dummyTexture.release();
      dummyTexture = null;
    }
    if (eglCore != null && eglSurface != null) {
      eglCore.makeCurrent(eglSurface);
    }
    if (notify && listener != null) {
      listener.onSurfaceReleased();
    }
  }

  public void requestRelease() {
    Handler h = handler;
    if (h == null) {
      return;
    }
    h.sendMessage(h.obtainMessage(1));
  }

  private void drawFrame(SurfaceTexture st) {
    if (windowSurface == null) {
      return;
    }
    // The first texture is remembered so that a redraw without one reuses it
    if (outputTexture == null) {
      outputTexture = st;
    }
    st = st == null ? outputTexture : st;

    try {
      windowSurface.makeCurrent();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    if (listener == null) {
      return;
    }

    listener.onDrawFrame(st);
    // Buffers are swapped only after the listener has drawn; with no listener nothing is drawn or
    // swapped.
    windowSurface.swapBuffers();
  }

  public void requestDraw(SurfaceTexture st) {
    Handler h = handler;
    if (h == null) {
      return;
    }
    h.sendMessage(h.obtainMessage(4, st));
  }

  private void createContext() {
    if (eglCore == null) {
      try {
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
      } catch (Exception e) {
        Log.e("GLHandler", "******\ndoCreateContext: create glCore failed\n******");
        e.printStackTrace();
        return;
      }
    }

    if (windowSurface == null) {
      try {
        // SurfaceTexture(0) gives a placeholder window, so the context can be made current before
        // any real Surface arrives.
        dummyTexture = new SurfaceTexture(0);
        windowSurface = new EglWindowSurface(eglCore, dummyTexture);
        windowSurface.makeCurrent();
        // The 10x10 offscreen surface is what release falls back on; an existing one is reused.
        eglSurface = eglSurface != null ? eglSurface : eglCore.createOffscreenSurface(10, 10);
      } catch (Exception e) {
        Log.e("GLHandler", "*******\ndoCreateContext: create EGLSurface failed\n********");
        e.printStackTrace();
        // On either failure released stays true and onContextCreated is not sent.
        return;
      }
    }

    released = false;
    if (listener != null) {
      listener.onContextCreated();
    }
  }

  public void requestCreate() {
    Handler h = handler;
    if (h == null) {
      return;
    }
    h.sendMessage(h.obtainMessage(0));
  }

  private void recreateSurface() {
    // The old window surface and dummy texture are freed first, with the offscreen surface current
    // in the meantime.
    release(false);
    try {
      windowSurface = new EglWindowSurface(eglCore, surface, false);
      windowSurface.makeCurrent();
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("GLHandler", "******\ndoRecreateGLSurface: create EGLSurface failed\n******");
      release(false);
      return;
    }

    // Passing null redraws the remembered outputTexture, so the new surface shows the last frame
    // at once.
    drawFrame(null);

    if (listener != null) {
      listener.onSurfaceRecreated();
    }
  }

  public void requestRecreateSurface(Surface surface) {
    // Stored on the caller's thread and read later by recreateSurface on the GL thread.
    this.surface = surface;
    Handler h = handler;
    if (h == null) {
      return;
    }
    h.sendMessage(h.obtainMessage(3));
  }

  private void destroyContext() {
    released = true;
    release(false);

    if (eglCore != null && eglSurface != null) {
      eglCore.releaseSurface(eglSurface);
      eglSurface = null;
    }

    if (eglCore != null) {
      eglCore.release();
      eglCore = null;
    }
    if (glThread != null) {
      // quit discards any messages still queued, so requests sent before this point but not yet
      // handled are dropped.
      glThread.quit();
      glThread = null;
    }
    handler = null;

    if (listener != null) {
      listener.onContextDestroyed();
    }
  }

  public void requestDestroy() {
    Handler h = handler;
    if (h == null) {
      return;
    }
    h.sendMessage(h.obtainMessage(2));
  }

  public EglCore getEglCore() {
    return eglCore;
  }

  public EglWindowSurface getWindowSurface() {
    return windowSurface;
  }

  public void clearMessages() {
    Handler h = handler;
    if (h == null) {
      return;
    }
    // A null token removes every pending message and posted Runnable.
    h.removeCallbacksAndMessages(null);
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        createContext();
        break;
      case 1:
        release(true);
        break;
      case 2:
        destroyContext();
        break;
      case 3:
        recreateSurface();
        break;
      case 4:
        drawFrame((SurfaceTexture) msg.obj);
        break;
    }
    // Returning false lets the Handler's own handleMessage run as well; unknown codes do nothing
    // here.
    return false;
  }

  public interface Listener {

    void onContextCreated();

    void onSurfaceRecreated();

    void onSurfaceReleased();

    void onContextDestroyed();

    void onDrawFrame(SurfaceTexture st);
  }
}
