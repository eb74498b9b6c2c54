/*
 * Builds an H.264 encoder that takes its input from a Surface, for a frame size rounded down to
 * even numbers. If configuring fails, the constructor retries up to five times, shrinking the size
 * by a quarter each time. It then creates the input surface, starts the codec and records the
 * final size in a static map keyed by the codec's hash code. Frames drawn into getInputSurface are
 * drained by the BaseEncoder worker, and releaseCodec removes the map entry and frees the surface.
 */
package com.prilaren.pluggingartifacts.video.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.SparseArray;
import android.view.Surface;

import com.prilaren.pluggingartifacts.video.TrackType;

public class VideoEncoder extends BaseEncoder {
    // the mimeType for encoding class
    private static String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    // bitrate
    private static float bitrateFactor = 0.5f;
    /**
     * Size actually configured, possibly reduced by retries; baseWidth and baseHeight keep the
     * even size that was requested.
     */
    public int width;
    public int height;
    public int baseWidth;
    public int baseHeight;
    public static SparseArray<String> codecTags = new SparseArray<>();
    private Surface inputSurface;
    private int frameRate;

    public VideoEncoder(Callback callback, int width, int height, int frameRate) throws Exception {
        super(callback, TrackType.VIDEO);
        this.frameRate = frameRate;
        // Odd sizes lose one pixel, e.g. 1081 becomes 1080.
        this.width = width - width % 2;
        this.height = height - height % 2;
        this.baseWidth = this.width;
        this.baseHeight = this.height;

        try {
            // h264编码
            codec = MediaCodec.createEncoderByType(mimeType);
        } catch (Exception e) {
            throw new Exception("");
        }

        // try multiple times
        // if error occurs, reduce resolution
        int maxRetries = 5;
        while (maxRetries > 0) {
            try {
                configureEncoder();
                break;
            } catch (Exception e) {
                // Shrinks the previous attempt's unrounded value, then rounds to even: 1920x1080
                // becomes 1440x810, then 1080x606 (607 before rounding).
                width = width * 3 / 4;
                height = height * 3 / 4;
                this.width = width - width % 2;
                this.height = height - height % 2;
                maxRetries--;
            }
        }

        // Zero here means all five configure attempts threw.
        if (maxRetries <= 0) {
            codec.release();
            throw new Exception("");
        }

        // The input surface has to be created after configure and before start.
        inputSurface = codec.createInputSurface();
        try {
            codec.start();
        } catch (Exception e) {
            inputSurface.release();
            codec.release();
            throw new Exception("start 编码器 失败");
        }

        registerCodec(codec, this.width + "x" + this.height);
    }

    public static int calcBitrate(int frameRate, int width, int height) {
        // Half a bit per pixel per frame, with a floor of 6 Mbit/s: 30 fps at 1920x1080 gives
        // 31104000, while 640x480 gives 4608000 and is raised to 6000000.
        int newBitRate = (int) (bitrateFactor * frameRate * width * height);
        return Math.max(6 * 1000 * 1000, newBitRate);
    }

    public static void unregisterCodec(MediaCodec codec) {
        codecTags.remove(codec.hashCode());
    }

    public static void registerCodec(MediaCodec codec, String tag) {
        codecTags.put(codec.hashCode(), tag);
    }

    @Override
    protected void releaseCodec() {
        if (codec != null) {
            // Unregisters before super.releaseCodec sets codec to null.
            unregisterCodec(codec);
        }
        super.releaseCodec();

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    protected void configureEncoder() {
        // AVC: H264 的mimeType MediaFormat.MIMETYPE_VIDEO_AVC
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // Surface color format, matching input that arrives through createInputSurface.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 设置编码比特率
        format.setInteger(MediaFormat.KEY_BIT_RATE, calcBitrate(frameRate, width, height));
        // 设置帧率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // 关键帧间隔
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 1 second between I-frames
        // 配置编码器
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }
}
