package com.prilaren.capturer;

import com.prilaren.xefx.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    /**
     * The handlers App installs at start: a listed system error on a worker thread is dropped,
     * another uncaught exception reaches the crash capture (App logs it) and the process ends.
     */
    @Test
    public void aListedSystemErrorIsDroppedAndAnotherReachesTheCaptureBeforeTheProcessEnds() throws Exception {
        BlockingQueue<Integer> exits = new ArrayBlockingQueue<>(2);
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
            Thread denied = new Thread(() -> {
                throw new SecurityException("Permission Denial: starting Intent { act=android.intent.action.VIEW }");
            });
            denied.start();
            denied.join();
            assertTrue(exits.isEmpty());

            RuntimeException crash = new RuntimeException("boom");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();
            assertNotNull(exits.poll());
            assertTrue(TestApp.await(() -> ShadowLog.getLogsForTag("App").stream().anyMatch(log -> log.throwable == crash)));
        } finally {
            System.setSecurityManager(null);
        }
    }
}
