package com.prilaren.xefx;

import android.os.Message;

import com.prilaren.xefx.util.CrashHandler;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import cdnstub.LocalCdnServer;

/**
 * The Application the tests and the start command run (robolectric.properties): the app's App,
 * with its CDN setting pointed at the local stand-in first, so no run reaches the CDN hosts the code
 * names. The stand-in serves -Dcdn (default target/cdn).
 */
public class TestApp extends App {

    public static final File cdnRoot = new File(System.getProperty("cdn", "target/cdn"));
    public static LocalCdnServer cdn;

    @Override
    public void onCreate() {
        try {
            if (cdn == null) cdn = new LocalCdnServer(cdnRoot);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        cdn.pointApp(this);

        super.onCreate();
        // The host's main thread is the test's own, run by idle(): the main-loop guard
        // (CrashHandler.runLooperSafely) would hold it in Looper.loop() for good, so it is taken back.
        for (Message m = ReflectionHelpers.getField(getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(CrashHandler.class.getName())) {
                m.getTarget().removeCallbacks(m.getCallback());
                break;
            }
        }
    }

    /** Puts a file on the stand-in CDN, e.g. serve("xefx/gzy/v.json", "{}"). */
    public static void serve(String path, String content) throws IOException {
        File file = new File(cdnRoot, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Waits up to 30 s for a condition that background work makes true, running the main looper meanwhile. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Like await, but the main looper's clock goes on too (100 ms a step), so timers and delayed posts run. */
    public static boolean settle(java.util.function.BooleanSupplier condition, int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }
}
