/*
 * Drives GlHandler's render thread through a single EGL lifecycle while Events records the
 * listener callbacks in the order they arrive. Requests are queued to that thread, so the test
 * posts a latch task to wait until they have run, checks that an EGL core exists, then requests
 * destroy and waits on the destroy latch.
 */
package com.prilaren.xefx.media.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GlHandlerTest {

    static class Events implements GlHandler.Listener {
        /**
         * A copy-on-write list, because callbacks add to it on the render thread while the test
         * thread reads it.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch destroyed = new CountDownLatch(1);

        public void onContextCreated() { events.add("created"); }
        public void onSurfaceRecreated() { events.add("surface"); }
        public void onSurfaceReleased() { events.add("released"); }
        public void onContextDestroyed() { events.add("destroyed"); destroyed.countDown(); }
        public void onDrawFrame(SurfaceTexture st) { events.add(st == null ? "draw" : "draw texture"); }
    }

    /** The render thread's EGL lifecycle: context, window surface, draws, release, destroy. */
    @Test
    public void runsTheEglLifecycleOnItsThreadInOrder() throws Exception {
        GlHandler handler = new GlHandler();
        Events listener = new Events();
        handler.setListener(listener);
        SurfaceTexture frames = new SurfaceTexture(1);

        handler.requestCreate();
        handler.requestRecreateSurface(new Surface(new SurfaceTexture(2)));
        handler.requestDraw(frames);
        handler.requestDraw(null);
        handler.requestRelease();
        CountDownLatch posted = new CountDownLatch(1);
        // The posted task runs after the earlier requests in the queue, so the await means they
        // have all been handled.
        handler.post(posted::countDown);
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // Release leaves the EGL core in place; only destroy clears it, as the check at the end
        // shows.
        assertNotNull(handler.getEglCore());

        handler.requestDestroy();
        assertTrue(listener.destroyed.await(5, TimeUnit.SECONDS));
        // Creation is followed by a draw with no texture; after the new surface both draw requests
        // report a texture, the null request included.
        assertEquals(List.of("created", "draw", "surface", "draw texture", "draw texture", "released", "destroyed"),
                listener.events);
        assertNull(handler.getEglCore());
    }
}
