package com.prilaren.xefx.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a video into a looping GIF89a: frames taken FPS times a second, fitted into MAX_SIDE,
 * mapped onto a fixed 6x6x6 colour cube and LZW-coded as the format asks.
 */
public class GifWriter {
    private static final int FPS = 10;
    private static final int MAX_SIDE = 320;
    private static final int CLEAR = 256;
    private static final int END = 257;

    public interface ProgressListener {
        void onProgress(int percent);
    }

    /** False when the video gives no frame or the file can't be written. */
    public static boolean fromVideo(String videoPath, File gif, ProgressListener listener) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(gif))) {
            retriever.setDataSource(videoPath);
            long durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int count = (int) Math.max(1, durationMs * FPS / 1000);
            int width = 0;
            int height = 0;
            for (int i = 0; i < count; i++) {
                Bitmap frame = retriever.getFrameAtTime(i * 1000000L / FPS, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) continue;
                if (width == 0) {
                    float scale = Math.min(1f, (float) MAX_SIDE / Math.max(frame.getWidth(), frame.getHeight()));
                    width = Math.max(1, Math.round(frame.getWidth() * scale));
                    height = Math.max(1, Math.round(frame.getHeight() * scale));
                    writeHeader(out, width, height);
                }
                writeFrame(out, Bitmap.createScaledBitmap(frame, width, height, true));
                listener.onProgress((i + 1) * 100 / count);
            }
            out.write(0x3B);
            return width > 0;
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

    /** Screen size, the colour cube as the global table, and the loop-forever extension. */
    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes());
        writeShort(out, width);
        writeShort(out, height);
        out.write(new byte[]{(byte) 0xF7, 0, 0});
        for (int i = 0; i < 256; i++) {
            boolean used = i < 216;
            out.write(used ? i / 36 * 51 : 0);
            out.write(used ? i / 6 % 6 * 51 : 0);
            out.write(used ? i % 6 * 51 : 0);
        }
        out.write(new byte[]{0x21, (byte) 0xFF, 11});
        out.write("NETSCAPE2.0".getBytes());
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private static void writeFrame(OutputStream out, Bitmap frame) throws IOException {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        // Graphic control: the frame's delay in hundredths of a second, no transparency.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0, 100 / FPS, 0, 0, 0});
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        writePixels(out, argb);
    }

    /** LZW of the palette indices: codes of 9 to 12 bits, a clear code whenever the table fills. */
    private static void writePixels(OutputStream out, int[] argb) throws IOException {
        Lzw lzw = new Lzw();
        Map<Integer, Integer> table = new HashMap<>();
        lzw.put(CLEAR);
        int prefix = colourIndex(argb[0]);
        for (int i = 1; i < argb.length; i++) {
            int pixel = colourIndex(argb[i]);
            Integer code = table.get(prefix << 8 | pixel);
            if (code != null) {
                prefix = code;
                continue;
            }
            lzw.put(prefix);
            if (lzw.next < 4096) {
                table.put(prefix << 8 | pixel, lzw.next++);
            } else {
                lzw.put(CLEAR);
                table.clear();
                lzw.next = END + 1;
                lzw.size = 9;
            }
            prefix = pixel;
        }
        lzw.put(prefix);
        lzw.put(END);
        if (lzw.count > 0) lzw.bytes.write(lzw.buffer);
        byte[] data = lzw.bytes.toByteArray();
        out.write(8);
        for (int i = 0; i < data.length; i += 255) {
            int length = Math.min(255, data.length - i);
            out.write(length);
            out.write(data, i, length);
        }
        out.write(0);
    }

    private static int colourIndex(int argb) {
        return ((argb >> 16 & 0xFF) + 25) / 51 * 36 + ((argb >> 8 & 0xFF) + 25) / 51 * 6 + ((argb & 0xFF) + 25) / 51;
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }

    /** Packs codes low bit first; a code is one bit wider once the next free code needs it. */
    private static class Lzw {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int next = END + 1;
        int size = 9;
        int buffer;
        int count;

        void put(int code) {
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                bytes.write(buffer & 0xFF);
                buffer >>>= 8;
                count -= 8;
            }
            if (next >= 1 << size && size < 12) size++;
        }
    }
}
