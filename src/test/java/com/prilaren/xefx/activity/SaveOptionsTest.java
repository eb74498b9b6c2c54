/*
 * Checks the two save choices that follow a finished export. The video choice copies the exported
 * file byte for byte into the public DCIM folder. The GIF choice writes a GIF89a file whose frames
 * decode back to the exact pixels given to the shadowed MediaMetadataRetriever. The test writes a
 * small file and registers a duration and three frames for its path. It then calls choose twice
 * with the same SavedMedia. Each call opens the dialog, clicks one option, waits for the gallery
 * toast and returns a DCIM file with the wanted suffix. The @After hook tears down the activity
 * held in controller.
 */
package com.prilaren.xefx.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.prilaren.xefx.Start;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.dialog.SaveOptionDialog;
import com.prilaren.xefx.util.MediaFiles;
import com.ryzenrise.xefx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The save options after an export: the video, or a GIF made from it, lands in the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveOptionsTest {
    /**
     * Assigned by the test and shared with close(), which takes the activity through pause, stop
     * and destroy after each test.
     */
    private ActivityController<EditActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Ends an export with the option chosen and returns the file it saved. */
    private File choose(EditActivity activity, SavedMedia saved, int optionId, String extension) throws Exception {
        // Clears earlier toasts, so the wait below succeeds only on a toast raised after this
        // call, not on one left by the previous choose.
        ShadowToast.reset();
        activity.onExportSuccess(saved);
        // The loop keeps the last SaveOptionDialog in the shown list, so the second call clicks
        // the dialog it just opened rather than the one from the first export.
        Dialog options = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SaveOptionDialog) options = dialog;
        }
        options.findViewById(optionId).performClick();
        // Any toast counts as the signal that saving ended; its text must then be the
        // saved-to-gallery string.
        assertTrue(TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.saved_to_gallery), ShadowToast.getTextOfLatestToast());
        // Returns the first DCIM entry ending in the suffix, so the .mp4 and .gif lookups each
        // find their own file in the shared folder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles((dir, name) -> name.endsWith(extension))[0];
    }

    @Test
    public void savedExportGoesToTheGalleryAsVideoOrGif() throws Exception {
        controller = Robolectric.buildActivity(EditActivity.class,
                Start.intentFor(EditActivity.class.getName(), "path=" + EditorTesting.photo())).setup();
        SavedMedia saved = new SavedMedia();
        saved.hasWatermarkMedia = MediaFiles.createTempVideoPath();
        // Only these bytes matter: the copy is compared with them exactly, so the file need not be
        // a full video.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        try (FileOutputStream os = new FileOutputStream(saved.hasWatermarkMedia)) {
            os.write(video);
        }
        // A 300 ms export, a frame every 100 ms: one of 216 scattered colours, then plain blue ones.
        ShadowMediaMetadataRetriever.addMetadata(saved.hasWatermarkMedia, MediaMetadataRetriever.METADATA_KEY_DURATION, "300");
        // Each channel takes one of six levels 0, 51, …, 255, giving 6 × 6 × 6 = 216 colours. That
        // fits a GIF's 256-entry colour table, so exact comparison after encoding is possible.
        // Seed 7 makes the pattern repeatable.
        int[] scattered = new int[320 * 180];
        Random random = new Random(7);
        for (int i = 0; i < scattered.length; i++) {
            scattered[i] = Color.rgb(random.nextInt(6) * 51, random.nextInt(6) * 51, random.nextInt(6) * 51);
        }
        // Frames 1 and 2 start empty and are filled with blue in the loop, so only frame 0 is
        // scattered.
        int[][] frames = {scattered, new int[scattered.length], new int[scattered.length]};
        for (int i = 0; i < frames.length; i++) {
            if (i > 0) Arrays.fill(frames[i], Color.BLUE);
            Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            frame.setPixels(frames[i], 0, 320, 0, 0, 320, 180);
            // Times are in microseconds: frames sit at 0, 100 000 and 200 000, i.e. 0, 100 and 200
            // ms of the 300 ms duration.
            ShadowMediaMetadataRetriever.addFrame(saved.hasWatermarkMedia, i * 100000L, frame);
        }

        File copy = choose(controller.get(), saved, R.id.tv_save_video, ".mp4");
        assertArrayEquals(video, Files.readAllBytes(copy.toPath()));

        // The same SavedMedia is saved a second time; one frame per 100 ms of 300 ms is why three
        // GIF frames are expected.
        File gif = choose(controller.get(), saved, R.id.tv_save_gif, ".gif");
        byte[] bytes = Files.readAllBytes(gif.toPath());
        assertEquals("GIF89a", new String(bytes, 0, 6));
        GifHeader header = new GifHeaderParser().setData(bytes).parseHeader();
        assertEquals(3, header.getNumFrames());
        // Glide's decoder is given the parsed header and the whole file; frames are read in order.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()), header, ByteBuffer.wrap(bytes));
        for (int[] expected : frames) {
            // advance must come before each getNextFrame. The pixels are then compared exactly
            // with the source arrays, so any colour loss in encoding fails the test.
            decoder.advance();
            int[] decoded = new int[expected.length];
            decoder.getNextFrame().getPixels(decoded, 0, 320, 0, 0, 320, 180);
            assertArrayEquals(expected, decoded);
        }
    }
}
