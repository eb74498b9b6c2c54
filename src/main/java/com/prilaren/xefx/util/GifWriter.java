/*
 * Samples a video with MediaMetadataRetriever at fixed time steps and scales each frame to a size
 * taken from the first frame found. The pixels go to a GifEncoder that writes straight to the
 * target file. The encoder is created lazily so that its size can come from a real frame. Progress
 * is reported for each encoded step, and the retriever is released whatever the outcome.
 */
package com.prilaren.xefx.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/** Turns a video into a looping GIF: frames taken FPS times a second, fitted into MAX_SIDE. */
public class GifWriter {
    private static final int FPS = 10;
    private static final int MAX_SIDE = 320;

    public interface ProgressListener {
        void onProgress(int percent);
    }

    /** False when the video gives no frame or the file can't be written. */
    public static boolean fromVideo(String videoPath, File gif, ProgressListener listener) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(gif))) {
            retriever.setDataSource(videoPath);
            long durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // One frame per 100 ms of duration, at least one: a 2,350 ms video gives 23 steps.
            int count = (int) Math.max(1, durationMs * FPS / 1000);
            ImageOptions options = new ImageOptions().setDelay(1000 / FPS, TimeUnit.MILLISECONDS);
            GifEncoder encoder = null;
            int width = 0;
            int height = 0;
            for (int i = 0; i < count; i++) {
                Bitmap frame = retriever.getFrameAtTime(i * 1000000L / FPS, MediaMetadataRetriever.OPTION_CLOSEST);
                // A missing frame is skipped without a progress report.
                if (frame == null) continue;
                if (encoder == null) {
                    // Scales only down, so the longer side is at most 320: a 1280x720 frame
                    // becomes 320x180.
                    float scale = Math.min(1f, (float) MAX_SIDE / Math.max(frame.getWidth(), frame.getHeight()));
                    width = Math.max(1, Math.round(frame.getWidth() * scale));
                    height = Math.max(1, Math.round(frame.getHeight() * scale));
                    // Loop count 0: the GIF loops forever.
                    encoder = new GifEncoder(out, width, height, 0);
                }
                int[] rgb = new int[width * height];
                Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                scaled.getPixels(rgb, 0, width, 0, 0, width, height);
                scaled.recycle();
                frame.recycle();
                encoder.addImage(rgb, width, options);
                // The percent comes from the step index, so an encoded frame at the final index
                // reports 100.
                listener.onProgress((i + 1) * 100 / count);
            }
            // No frame at all means no encoder and no GIF data, which is reported as failure.
            if (encoder == null) return false;
            encoder.finishEncoding();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
