/*
 * Drives a two-segment photo template through VideoPlayer under Robolectric. setUp writes two
 * small PNGs and wraps each in a VideoSegment with its own VideoFrameDecoder. It then runs the
 * player's onGLSurfaceCreated on the view's GL queue and only afterwards hands the player its
 * segments. The tests seek, draw frames on the GL thread and play, checking each segment's decoder
 * time and the filter chain or transition the effect renderer picked. One more test runs
 * VideoExporter over the same player, and one builds the preview view.
 */
package com.prilaren.pluggingartifacts;

import com.prilaren.xefx.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.prilaren.pluggingartifacts.bean.FilterBean;
import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.pluggingartifacts.video.player.SimpleGLSurfaceView;
import com.prilaren.pluggingartifacts.video.player.VideoFrameDecoder;
import com.prilaren.pluggingartifacts.video.player.VideoPlayer;
import com.prilaren.pluggingartifacts.video.player.VideoExporter;
import com.prilaren.pluggingartifacts.video.transition.RotateTransition;
import com.prilaren.pluggingartifacts.widget.TemplatePreviewView;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.jni.AudioMixer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TemplatePlayerTest {
    private Context context;
    private VideoSegment first, second;
    private VideoPlayer player;

    /**
     * Fails the test at once when TestApp.await reports that the condition did not come true.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(TestApp.await(condition));
    }

    /**
     * Each call writes a blank 64×36 PNG named by id into the cache and builds a segment of media
     * type 1 lasting 1,000,000 µs from begin. Segments placed at 0 and at 1,000,000 therefore make
     * a 2,000,000 µs timeline.
     */
    private VideoSegment photoSegment(int id, long begin, double transition, String transitionName) throws Exception {
        File file = new File(context.getCacheDir(), "photo" + id + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoSegment seg = new VideoSegment();
        seg.id = id;
        seg.path = file.getPath();
        seg.mediaType = 1;
        seg.segBeginTime = begin;
        seg.duration = 1_000_000;
        seg.transitionDuration = transition;
        seg.transitionName = transitionName;
        seg.dataSource = new VideoFrameDecoder(seg.path, seg);
        return seg;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The raw shaders ship as empty placeholders and the decrypting library is native: read them plain.
        EncryptShaderUtil.instance.init(context, false);
        // The first segment carries a 0.5 transition named Rotate and a Rainbow filter of duration
        // 1. The second has neither, so any transition or filter seen below comes from the first.
        first = photoSegment(1, 0, 0.5, "Rotate");
        FilterBean filter = new FilterBean();
        filter.name = "Rainbow";
        filter.duration = 1f;
        first.filters = Arrays.asList(filter);
        second = photoSegment(2, 1_000_000, 0, null);

        SimpleGLSurfaceView view = new SimpleGLSurfaceView(context);
        player = new VideoPlayer(new AudioMixer(), view);
        // Robolectric's SurfaceHolder has no Surface, so the render thread is told of its GL context
        // as SimpleGLSurfaceView does once a surface exists.
        CountDownLatch created = new CountDownLatch(1);
        // Each check of the condition posts the creation call again and reports whether one has
        // already run on the GL thread. Polling goes on until the view's thread has taken a queued
        // call.
        await(() -> {
            view.queueEvent(() -> {
                player.onGLSurfaceCreated(null);
                created.countDown();
            });
            return created.getCount() == 0;
        });
        // Segments are handed over only once the GL side has been created, and the timeline is
        // built from their begin times and durations.
        player.setSegments(Arrays.asList(first, second));
    }

    /** Draws on the GL thread as a rendered frame would; the renderers hold frames as renderFrame leaves them. */
    private void drawFrame() throws InterruptedException {
        player.playerA.frameTextureId = 1;
        player.playerB.frameTextureId = 2;
        CountDownLatch drawn = new CountDownLatch(1);
        player.getView().queueEvent(() -> {
            player.onDrawFrame();
            drawn.countDown();
        });
        // The GL thread has two seconds to take and run the posted draw.
        assertTrue(drawn.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void twoSegmentTemplateWithTransitionSwitchesSegmentsOnItsTimeline() throws Exception {
        // 2,000,000 is the second segment's begin of 1,000,000 plus its 1,000,000 duration; the
        // first segment's transition does not lengthen the timeline.
        assertEquals(2_000_000, player.getDuration());
        player.seekPosition(500_000);
        await(() -> first.dataSource.getCurrentTime() == 500_000);
        drawFrame();
        // After drawing at 500,000, inside the first segment whose filter list holds Rainbow, the
        // renderer has a filter chain selected.
        assertNotNull(player.effectRenderer.currentFilterChain);

        // In the first segment's transition tail both segments are positioned.
        player.seekPosition(1_250_000);
        // The first segment begins at 0, so its decoder reads the global 1,250,000. The second
        // begins at 1,000,000, so its decoder reads 1,250,000 − 1,000,000 = 250,000.
        await(() -> first.dataSource.getCurrentTime() == 1_250_000 && second.dataSource.getCurrentTime() == 250_000);
        assertEquals(first, player.playerA.getCurrentSegment());
        assertEquals(second, player.playerB.getCurrentSegment());
        drawFrame();
        // Only the first segment names a transition, so the RotateTransition drawn here comes from
        // the outgoing segment's transitionName.
        assertTrue(player.effectRenderer.currentTransition instanceof RotateTransition);

        player.seekPosition(1_700_000);
        // At 1,700,000 only the second segment is checked, at its local 700,000.
        await(() -> second.dataSource.getCurrentTime() == 700_000);

        CountDownLatch ended = new CountDownLatch(1);
        // A one-element array lets the listener write the latest progress from inside the
        // anonymous class.
        long[] last = {0};
        player.setListener(new VideoPlayer.PlaybackListener() {
            @Override
            public void onProgress(long timeUS) {
                last[0] = timeUS;
            }

            @Override
            public void onPlaybackEnd() {
                ended.countDown();
            }
        });
        // The player is restarted and started at 1,500,000; the remaining 500,000 µs must play out
        // and report the end within three seconds.
        player.restart();
        assertTrue(player.play(1_500_000));
        assertTrue(ended.await(3, TimeUnit.SECONDS));
        // The last progress reported reaches at least the 2,000,000 duration. The second decoder
        // must end at 900,000 or more of its 1,000,000.
        assertTrue(last[0] >= 2_000_000);
        await(() -> second.dataSource.getCurrentTime() >= 900_000);
    }

    @Test
    public void exportOfTheTemplateRunsToItsEndOrErrorPath() throws Exception {
        File out = new File(context.getCacheDir(), "export.mp4");
        long[] last = {-1};
        // The progress callback records each presentation time it receives, so −1 left in place
        // shows that no frame was reported.
        VideoExporter exporter = new VideoExporter(player, pts -> last[0] = pts);
        // The encoder gives no input surface here, so the export stops at its EGL surface check.
        assertFalse(exporter.exportWithTransitions(out.getPath(), 64, 36));
        assertEquals(-1, last[0]);
        // The export returns false and reports no frame, yet the output file is left on disk.
        assertTrue(out.exists());
    }

    @Test
    public void previewViewSubclassIsBuiltOnItsContext() {
        // An empty anonymous subclass is enough to build the view, and it keeps the context it was
        // given.
        assertEquals(context, new TemplatePreviewView(context) {}.getContext());
    }
}
