/*
 * Plays a still image as a synthetic video through VideoPlayer, and Recorder logs the timestamp of
 * every progress and seek-progress callback. Playback runs off the test thread, so each test waits
 * on the latch that onStop or onComplete counts down before it checks the lists. At 25 fps the
 * frames are 40_000 µs apart, and the range from setRange limits both seeks and playback.
 */
package com.prilaren.xefx.media.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Records only progress, seek progress, stop and completion; the other callbacks do nothing.
     */
    static class Recorder implements VideoPlayer.VideoListener {
        final List<Long> frames = new ArrayList<>();
        final List<Long> seeks = new ArrayList<>();
        /**
         * A count of one means either a stop or a completion ends the wait.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * When this is set, the fifth progress callback asks this player to stop, which is how the
         * looping test ends.
         */
        VideoPlayer stopAfterFive;

        public void onEncodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) { }
        public void onAudioFrame(byte[] buffer, long timeUs) { }
        public void onSeeking() { }
        public void onStop() { done.countDown(); }
        public void onSeekProgress(long curTime, long duration, long start, long end) { seeks.add(curTime); }
        public void onProgress(long curTime, long duration, long start, long end) {
            frames.add(curTime);
            if (frames.size() == 5 && stopAfterFive != null) {
                stopAfterFive.requestStop();
            }
        }
        public void onRangeStart(long start, long end) { }
        public void onComplete() { done.countDown(); }
        public void onTextureFrame(SurfaceTexture surface, long timeUs) { }
        public void onSeek(long timeUs) { }
    }

    /** A still image played as a 1 s video: trimmed, seeked and played to the end at 25 fps. */
    @Test
    public void imageVideoSeeksInsideTheTrimAndPlaysToTheEnd() throws Exception {
        VideoPlayer player = VideoPlayer.createImageVideo(1080, 1920, 1_000_000L);
        Recorder recorder = new Recorder();
        player.setListener(recorder);
        player.prepareDecoder(0);
        assertTrue(player.isPrepared());

        // The end of 2_000_000 lies past the 1 s image length, so the length of the range works
        // out to 1_000_000 − 200_000 = 800_000.
        player.setRange(200_000L, 2_000_000L);
        assertEquals(800_000L, player.getRangeLength());
        // A seek to 100_000 lies before the trim start and is reported as 200_000.
        player.seekWithSync(100_000L, true);
        player.seekWithSync(900_000L, true);
        assertEquals(List.of(200_000L, 900_000L), recorder.seeks);

        // Playback starts at the last seek, 900_000, so the frames are 900_000, 940_000 and
        // 980_000; the next one, 1_020_000, would be past the end.
        player.play(-1, -1, false, false);
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(900_000L, 940_000L, 980_000L), recorder.frames);
        assertTrue(player.isStopped());
        assertFalse(player.isRunning());
        assertFalse(player.hasAudio());
    }

    /** A still image trimmed short of its length plays to the trim end and no further. */
    @Test
    public void imageVideoStopsAtTheTrimEnd() throws Exception {
        VideoPlayer player = VideoPlayer.createImageVideo(100, 100, 1_000_000L);
        Recorder recorder = new Recorder();
        player.setListener(recorder);
        // The trim end frame itself is played: 0, 40_000 and 80_000.
        player.setRange(0, 80_000L);
        player.play(-1, -1, false, false);
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(0L, 40_000L, 80_000L), recorder.frames);
    }

    /** Looping seeks back to the trim start after each pass; a stop request ends it. */
    @Test
    public void loopingRestartsFromTheTrimStartUntilStopped() throws Exception {
        VideoPlayer player = VideoPlayer.createImageVideo(100, 100, 200_000L);
        Recorder recorder = new Recorder();
        player.setListener(recorder);
        player.setRange(120_000L, 200_000L);
        // Seeking to 0, before the trim start, makes playback begin at 120_000.
        player.seekTo(0);
        recorder.stopAfterFive = player;
        player.play(-1, -1, true, false);
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        // After 200_000 the pass wraps back to 120_000, and the fifth frame, 160_000, requests the
        // stop.
        assertEquals(List.of(120_000L, 160_000L, 200_000L, 120_000L, 160_000L), recorder.frames);
        assertTrue(player.isStopped());
    }
}
