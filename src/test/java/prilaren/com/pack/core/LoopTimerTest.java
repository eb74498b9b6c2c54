/*
 * Starts the singleton LoopTimer with a counting callback and advances the main looper's clock by
 * one second, expecting about 60 ticks. After a pause, half a second more must add no ticks. It
 * resets at the end, since the singleton outlives the test.
 */
package prilaren.com.pack.core;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoopTimerTest {

    @Test
    public void ticksDrivePlaybackUntilPaused() {
        AtomicInteger ticks = new AtomicInteger();
        LoopTimer timer = LoopTimer.getInstance();
        timer.start(ticks::incrementAndGet);
        // Runs every task due within 1000 ms of simulated time, so the count depends on the
        // timer's interval, not on wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // About 60 ticks a second.
        assertTrue(ticks.get() >= 50 && ticks.get() <= 70);
        timer.pause();
        int paused = ticks.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(paused, ticks.get());
        // Resets the shared instance so its state does not reach other tests.
        timer.reset();
    }
}
