package com.prilaren.textedit;

import android.os.Looper;

import com.prilaren.xefx.TestApp;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Lets the main looper and the editor's worker threads run, as a device would between frames. */
final class MainLooper {

    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Idles until done holds, for 500 steps of the main looper's clock at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        TestApp.settle(done, 500);
    }
}
