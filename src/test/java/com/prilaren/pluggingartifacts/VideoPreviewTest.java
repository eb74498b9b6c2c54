/*
 * Plays one shadowed AVC clip through VideoPlayerController. ShadowMediaMetadataRetriever and
 * ShadowMediaExtractor describe a 320×180, 500,000 µs, 25 fps track at a path with no real file.
 * SampleTimeCache is probed for that clip first. The controller is then started on a
 * VideoSurfaceView whose surface and GL context callbacks the test fires by hand. Finally the test
 * checks that play reports finished and that the decoder catches up to the end of the played
 * range.
 */
package com.prilaren.pluggingartifacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.prilaren.pluggingartifacts.manager.SampleTimeCache;
import com.prilaren.pluggingartifacts.video.player.VideoPlayerController;
import com.prilaren.pluggingartifacts.video.player.VideoSurfaceView;
import com.prilaren.utils.EncryptShaderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {
    @Test
    public void oneVideoPreviewPlaysToItsEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The raw shaders ship as empty placeholders and the decrypting library is native: read them plain.
        EncryptShaderUtil.instance.init(context, false);
        String path = "/sdcard/clip.mp4";
        DataSource source = DataSource.toDataSource(path);
        // The clip reports a rotation of 90 degrees through the metadata retriever.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 180);
        format.setLong(MediaFormat.KEY_DURATION, 500_000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // 4096 zero bytes serve as the track's sample data.
        ShadowMediaExtractor.addTrack(source, format, new byte[4096]);

        // The clip's sync-frame times are probed once and cached by path and duration; they end
        // with the duration.
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        // The probe extractor passed in is already opened on the path.
        List<Long> times = SampleTimeCache.getInstance().getSampleTimes(path, 500_000, extractor);
        assertEquals(500_000L, (long) times.get(times.size() - 1));
        // The second call passes a fresh, unopened extractor and still gets the same list object,
        // answered from the cache for that path and duration.
        assertSame(times, SampleTimeCache.getInstance().getSampleTimes(path, 500_000, new MediaExtractor()));

        VideoSurfaceView view = new VideoSurfaceView(context);
        VideoPlayerController controller = new VideoPlayerController(path, view, true);
        // Up to 300 rounds of 10 ms, about three seconds. Each round repeats the surface and
        // context callbacks until the decoder has a SurfaceTexture.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            view.surfaceCreated(view.getHolder());
            view.notifyContextReady();
            if (controller.getVideoDecoder().getSurfaceTexture() != null) break;
        }
        CountDownLatch finished = new CountDownLatch(1);
        controller.setCallback(new VideoPlayerController.PlaybackCallback() {
            @Override public void onProgress(long current) { }
            @Override public void onFinished() { finished.countDown(); }
        });
        // Plays from 0 to 300,000 µs; onFinished must arrive within three seconds.
        controller.play(0, 300_000);
        assertTrue(finished.await(3, TimeUnit.SECONDS));
        // The sync loop decodes toward the played time, to within a frame or two of it.
        for (int i = 0; i < 100 && controller.getVideoDecoder().getCurrentTimeUs() < 220_000; i++) Thread.sleep(10);
        assertTrue(controller.getVideoDecoder().getCurrentTimeUs() >= 220_000);
        controller.release();
    }
}
