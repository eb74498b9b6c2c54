package com.prilaren.xefx.media.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.jni.AudioMixer;
import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.media.audio.AudioTrackPlayer;
import com.prilaren.xefx.media.decoder.VideoPlayer;
import com.prilaren.xefx.media.shader.MaskShader;
import com.prilaren.xefx.media.view.SimpleSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewDrawerTest {
    private VideoPreviewDrawer drawer;

    /** Waits until the render thread has run everything posted so far. */
    private void idle() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        drawer.postToRenderThread(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private static void idleSeekThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("SeekThread")) {
                shadowOf(looper).idle();
            }
        }
    }

    /** A 200 x 100 photo shown as a 3 s still video on a 1080 x 1920 preview. */
    @Before
    public void showPhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        drawer = new VideoPreviewDrawer(new SimpleSurfaceView(context));
        drawer.setImagePath(photo.getPath(), 200, 100, 3_000_000L);
        drawer.surfaceChanged(null, 0, 1080, 1920);
        idle();
    }

    @After
    public void release() {
        drawer.releasePlayer();
    }

    /** The photo, a filter, a sky and a mask effect reach the renderer and its frame passes. */
    @Test
    public void takesPhotoFilterSkyAndMaskChanges() throws Exception {
        assertNotEquals(-1, drawer.imageTexture);
        assertEquals(1080, drawer.viewWidth);
        assertEquals(540, drawer.viewHeight);
        assertEquals(3_000_000L, drawer.getDuration());

        drawer.setIntensity(0.6f);
        idle();
        assertEquals(0.6f, drawer.intensity, 0f);
        drawer.setLutOpacity(0.5f);
        drawer.setLutStrength(0.8f);
        idle();
        assertEquals(0.4f, drawer.intensity, 1e-6f);

        int before = drawer.fboIndex;
        drawer.requestRender();
        idle();
        assertEquals(before, drawer.fboIndex);

        drawer.setSkyMask(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        idle();
        assertTrue(drawer.hasMask());
        before = drawer.fboIndex;
        drawer.setShaderParams(MaskShader.ShaderKind.VHS, new float[]{0.2f, 0.5f});
        idle();
        // The mask filter and the mask blend each take a ring buffer; VHS draws into its own.
        assertEquals(before + 2, drawer.fboIndex);

        drawer.clearEffects();
        idle();
        assertFalse(drawer.hasMask());
    }

    /** Seeks wait for the GL surface: before it exists they are dropped, after it they move the
     *  still video and the renderer's time, clamped to the clip. */
    @Test
    public void seeksOnlyOnceTheSurfaceIsReady() throws Exception {
        drawer.seekTo(1_000_000L, true);
        idleSeekThread();
        assertEquals(0L, drawer.getCurrentTime());

        drawer.onSurfaceRecreated();
        drawer.seekTo(9_000_000L, true);
        idleSeekThread();
        assertEquals(3_000_000L, drawer.getCurrentTime());
        assertEquals(3_000_000L, drawer.timestamp);
    }

    /** A new photo by URI stops and releases the playing decoder it replaces. */
    @Test
    public void aNewImageUriStopsTheOldDecoder() throws Exception {
        drawer.onSurfaceRecreated();
        drawer.resume();
        VideoPlayer old = drawer.getVideoPlayer();
        assertTrue(TestApp.await(old::isRunning));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        drawer.setImageUri(RuntimeEnvironment.getApplication(), Uri.parse(photo.getPath()), 200, 100, 3_000_000L);
        assertTrue(old.isStopped());
        assertFalse(old.isPrepared());
    }

    /** The native mixer as it answers once a clip's sound track is added. */
    @Implements(AudioMixer.class)
    public static class OneSound {
        @Implementation
        protected int getAudioCount() {
            return 1;
        }
    }

    /** A second clip with sound stops and releases the audio player of the first. */
    @Test
    @Config(shadows = OneSound.class)
    public void aNewVideoReleasesTheOldAudioPlayer() throws Exception {
        DataSource source = DataSource.toDataSource("/sdcard/clip.mp4");
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 180);
        video.setLong(MediaFormat.KEY_DURATION, 500_000);
        ShadowMediaExtractor.addTrack(source, video, new byte[4096]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[4096]);
        drawer.setVideoPath("/sdcard/clip.mp4", 1f);
        AudioTrackPlayer old = ReflectionHelpers.getField(drawer, "audioPlayer");
        assertTrue(old.isInitialized());
        drawer.setVideoPath("/sdcard/clip.mp4", 1f);
        assertFalse(old.isInitialized());
    }

    /** A dispersion with its masks adds the particle and composite passes to each frame. */
    @Test
    public void dispersionAddsItsTwoPassesToTheFrame() throws Exception {
        Dispersion dispersion = new Dispersion();
        dispersion.id = 5;
        drawer.setDispersion(dispersion);
        Bitmap mask = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        drawer.updateDispersion(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), mask, dispersion);
        idle();
        idle(); // the redraw the new masks posted
        int before = drawer.fboIndex;
        drawer.requestRender();
        idle();
        assertEquals(before + 2, drawer.fboIndex);
    }

    /** Export: the muxer and video encoder are set up at the asked size; with no encoder input
     *  surface on this host the export ends in its error path and releases the encoder. */
    @Test
    public void exportSetsUpTheEncoderAndEndsInItsErrorPath() throws Exception {
        MediaInfo info = new MediaInfo();
        info.mediaType = MediaType.IMAGE_VIDEO;
        info.width = 200;
        info.height = 100;
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.mp4");
        StringBuilder events = new StringBuilder();
        VideoExportDrawer export = new VideoExportDrawer(drawer);
        export.setListener(new VideoExportDrawer.ExportListener() {
            public void onSetupFailed() { events.append("setup failed;"); }
            public void onEncoderReady() { events.append("ready;"); }
            public void onEncodeError() { events.append("encode error;"); }
        });
        export.startExport(info, out.getPath(), 721, 1280, 1f);
        idle();
        assertEquals("encode error;", events.toString());
        assertEquals(720, export.getOutWidth());
        assertEquals(1280, export.getOutHeight());
        assertTrue(out.exists());
    }
}
