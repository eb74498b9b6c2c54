package com.prilaren.capturer;

import com.prilaren.capturer.core.JavaCrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    @Test
    public void uncaughtExceptionReachesTheCollectorBeforeTheProcessEnds() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith(JavaCrashHandler.class.getName()));
        BlockingQueue<Throwable> collected = new ArrayBlockingQueue<>(1);
        BlockingQueue<Integer> exits = new ArrayBlockingQueue<>(1);
        CrashCapturer.install(collected::add);
        // The handler ends the process after collecting: the test keeps the JVM and notes the exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit");
            }
        });
        try {
            RuntimeException crash = new RuntimeException("boom");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            assertSame(crash, collected.poll(5, TimeUnit.SECONDS));
            assertTrue(exits.poll(5, TimeUnit.SECONDS) != null);
        } finally {
            System.setSecurityManager(null);
        }
    }
}
