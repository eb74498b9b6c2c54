/*
 * Decodes one video track from a file to a Surface through MediaExtractor and MediaCodec, or, for
 * an image, holds a scaled Bitmap and paints it onto a Surface as a still frame lasting one hour.
 * The constructor reads the track format and sample times; startDecoder then creates the codec on
 * the given surface, and decodeNextPacket, or decodeNextFrame which retries it, feeds one sample
 * and drains one output, handing each frame to the FrameListener, which decides whether it is
 * rendered. seekTo moves the extractor and flushes the codec, while stopDecoder and release free
 * the codec, extractor or bitmap. currentTime together with rangeStart and rangeEnd record which
 * sample interval the last output fell in. decodeNextPacket, stopDecoder and release all lock on
 * the instance, so a release cannot run in the middle of a decode step.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Surface;

import com.prilaren.pluggingartifacts.manager.SampleTimeCache;
import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.pluggingartifacts.util.DebugLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoFrameDecoder {


    /**
     * Index of the selected video track, used to check that each read sample comes from that
     * track.
     */
    protected int trackIndex;
    private MediaExtractor extractor;
    private MediaFormat format;
    private MediaCodec decoder;
    private Surface surface;
    private FrameListener frameListener;
    private boolean endOfStream;
    private int width;
    private int height;
    private int rotation;
    /**
     * Stays 0 for an image whose bitmap failed to load, because the constructor returns early.
     */
    private long durationUs = 0;
    private long frameIntervalUs;
    private MediaCodec.BufferInfo bufferInfo;
    private long currentTime;
    private String sourcePath;
    /**
     * Sample times of the track; updateRange binary-searches this list, so it must be in ascending
     * order and hold at least two entries.
     */
    private List<Long> timestamps = new ArrayList<>();
    /**
     * Together with rangeEnd, this forms the half-open interval [rangeStart, rangeEnd) between the
     * two sample times that enclose currentTime.
     */
    private long rangeStart;
    private long rangeEnd;
    private long firstFrameTime;
    /**
     * Only used when mediaType is 1; it is recycled by release.
     */
    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * 引用视频片段的弱引用
     */
    public WeakReference<VideoSegment> segmentRef;

    /**
     * 日志前缀
     */
    public String logPrefix = "V: ";

    /**
     * @param sourcePath 视频路径
     * @param segment    视频对应的片段
     */
    public VideoFrameDecoder(String sourcePath, VideoSegment segment) throws Exception {
        // When segment is null, mediaType keeps its default of 0, so the source is treated as
        // video.
        this.mediaType = segment != null ? segment.mediaType : mediaType;
        this.sourcePath = sourcePath;

        if (segment != null) {
            String name = new File(sourcePath).getName();
            logPrefix = "V: " + name + " ";
            segmentRef = new WeakReference<>(segment);
        }

        if (mediaType == 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(sourcePath);
            // Rotation is used only by getWidth and getHeight, which swap the dimensions for 90
            // and 270 degrees.
            rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            retriever.release();

            extractor = new MediaExtractor();
            extractor.setDataSource(sourcePath);

            trackIndex = findVideoTrack(extractor);

            // Without a video track, the extractor is released here because the caller gets no
            // object on which to call release.
            if (trackIndex < 0) {
                extractor.release();
                extractor = null;
                throw new Exception("No track found for video");
            }

            extractor.selectTrack(trackIndex);

            format = extractor.getTrackFormat(trackIndex);
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            durationUs = format.getLong(MediaFormat.KEY_DURATION);

            int frameRate = 24;
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
            // Integer division in microseconds: the default of 24 fps gives 41666, and 30 fps
            // gives 33333.
            frameIntervalUs = 1000000 / frameRate;

            bufferInfo = new MediaCodec.BufferInfo();
            timestamps = SampleTimeCache.getInstance().getSampleTimes(
                    sourcePath, durationUs, extractor);
            // The initial range is the first sample interval, which is why the cache must return
            // at least two times.
            firstFrameTime = timestamps.get(0);
            rangeStart = timestamps.get(0);
            rangeEnd = timestamps.get(1);
        }else if (mediaType == 1){
            //加载文件
            try {
                // Decoding is bounded to 1080 pixels and retried at 720 on OutOfMemoryError; if
                // both fail, bitmap stays null.
                bitmap = BitmapUtils.decodeFileScaled(sourcePath, 1080, 1080);
            } catch (OutOfMemoryError e) {
                try {
                    bitmap = BitmapUtils.decodeFileScaled(sourcePath, 720, 720);
                } catch (OutOfMemoryError e1) {
                    bitmap = null;
                }
            }

            if (bitmap == null) {
                return;
            }
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // 3600000000 µs is one hour, so an image acts as a one-hour clip with 40000 µs (25
            // fps) frames and a single range covering all of it.
            durationUs = 3600000000L;
            frameIntervalUs = 40000L;
            rangeStart = 0;
            firstFrameTime = 0;
            rangeEnd = 3600000000L;

        }

    }

    /**
     * Returns the first track whose MIME type begins with "video", or -1 when there is none.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 计算并更新当前时间所在的区间
     */
    private void updateRange() {
        // Fast path: if the time is still inside the cached interval, no search is needed.
        if (currentTime >= rangeStart && currentTime < rangeEnd) {
            return;
        }
        int startIdx = 0;
        int endIdx = timestamps.size();

        // Past the end, the range becomes the last sample time up to the duration; with times 0,
        // 40000, 80000 and 120000 this gives rangeStart 80000.
        if (currentTime >= durationUs) {
            rangeStart = timestamps.get(endIdx - 2);
            rangeEnd = durationUs;
            return;
        }

        int index;
        // 二分法搜索...
        while (endIdx - startIdx > 1) {
            index = (endIdx + startIdx) / 2;

            Long middle = timestamps.get(index);

            // On an exact hit, the interval starts at that sample.
            if (currentTime == middle) {
                startIdx = index;
                endIdx = index + 1;
                break;
            }

            if (currentTime < timestamps.get(index)) {
                if (timestamps.get(index - 1) > currentTime) {
                    // 整体偏左搜索
                    endIdx = index;
                    continue;
                } else {
                    // 找到了
                    startIdx = index - 1;
                    endIdx = index;
                    break;
                }
            } else {
                // This reads index + 1, so the search depends on currentTime being below the last
                // sample time once it gets past the duration check.
                if (currentTime >= timestamps.get(index + 1)) {
                    // 整体偏右...
                    startIdx = index;
                    continue;
                } else {
                    // 找到了
                    startIdx = index;
                    endIdx = index + 1;
                    break;
                }
            }
        }
        rangeStart = timestamps.get(startIdx);
        rangeEnd = timestamps.get(endIdx);
    }


    public MediaCodec getDecoder() {
        return decoder;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * 设置帧解码监听
     *
     * @param frameListener 帧监听
     */
    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Performs one input step and one output step. It returns false only when the codec has no
     * output within 1000 µs, which lets decodeNextFrame retry. In the video path, referTime
     * appears only in the logs.
     */
    public boolean decodeNextPacket(long referTime) throws IllegalStateException {
        synchronized (this) {
            // For an image, the listener is told the reference time and the bitmap is redrawn, but
            // the listener's return value is ignored and the result is always true.
            if (mediaType == 1) {
                if (bitmap != null) {
                    currentTime = referTime;
                    if (frameListener!=null){
                        frameListener.onFrame(this, referTime);
                    }
                    //绘制Bitmap
                    try {
                        canvas = surface.lockCanvas(null);
                        // The surface is cleared to transparent first, so areas the bitmap does
                        // not cover show nothing from the previous frame; the bitmap is then drawn
                        // unscaled at the origin.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is a separate try, so the post is still attempted after a drawing
                    // failure.
                    try {
                        surface.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            // Without a codec or extractor, this reports success, so decodeNextFrame does not spin
            // through its retries.
            if (this.decoder == null || this.extractor == null) {
                if (this.decoder == null) {
                    Log.e("VideoDataSource", "decodeNextPacket: 22222222222"  );
                } else {
                    Log.e("VideoDataSource", "decodeNextPacket: 333333333333333"  );
                }
                return true;
            }

            int inputBufIndex = decoder.dequeueInputBuffer(1000);
            if (inputBufIndex > -1) {
                ByteBuffer inputBuf = decoder.getInputBuffers()[inputBufIndex];
                int chunkSize = extractor.readSampleData(inputBuf, 0);
                // When the extractor has no samples left, an empty buffer flagged end-of-stream is
                // queued; the codec later emits an output carrying that flag, which is handled
                // below.
                if (chunkSize < 0) {
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    DebugLog.log(logPrefix + "input: EOS" + " referTime: " + referTime);
                } else {
                    // A sample from another track is only logged; it is still queued.
                    if (extractor.getSampleTrackIndex() != trackIndex) {
                        DebugLog.log(logPrefix + "WEIRD: got sample from track " +
                                extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                    }
                    long presentationTimeUs = extractor.getSampleTime();
                    decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0);
                    // Advancing after queueing means each call consumes exactly one sample.
                    extractor.advance();
                    if (logEnabled) {
                        DebugLog.log(logPrefix + "MediaExport: " + presentationTimeUs + " referTime: " + referTime);
                    }
                }
            } else {
                if (logEnabled) {
                    DebugLog.log(logPrefix + "无可用 input buffer " + " referTime: " + referTime);
                }
            }

            int decoderStatus;
            // Buffer-changed and format-changed statuses are informational, so the loop dequeues
            // again until it gets a real buffer index or a timeout.
            do {
                decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, 1000);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (logEnabled) {
                        DebugLog.log(logPrefix + "no output available");
                    }
                    return false;
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    if (logEnabled) {
                        DebugLog.log(logPrefix + "output buffers changed");
                    }
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (logEnabled) {
                        DebugLog.log(logPrefix + "output format changed");
                    }
                } else if (decoderStatus < 0) {
                    throw new RuntimeException("unexpected result from dequeueOutputBuffer: " + decoderStatus);
                }
            } while (decoderStatus < 0);

            // At end of stream, currentTime jumps to the duration and the last buffer is rendered
            // without asking the listener.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                endOfStream = true;
                DebugLog.log(logPrefix + "output: EOS");
                currentTime = durationUs;
                Log.e("77777777777777777", "curDecodeTime: " + currentTime);
                decoder.releaseOutputBuffer(decoderStatus, true);
            } else {
                currentTime = bufferInfo.presentationTimeUs;

                // The output timestamp, not referTime, drives the range update.
                updateRange();

                if (logEnabled) {
                    DebugLog.log(logPrefix + "output: " + currentTime);
                }
                boolean render = false;
                if (frameListener != null) {
                    // The listener decides whether this frame reaches the surface; with no
                    // listener, frames are decoded but dropped.
                    render = frameListener.onFrame(this, currentTime);
                }
                if (logEnabled) {
                    DebugLog.log(logPrefix + "input11: " + render + " referTime: " + referTime);
                }
                decoder.releaseOutputBuffer(decoderStatus, render);
            }
        }

        return true;
    }

    /**
     * Gates per-packet logging only; end-of-stream and seek failures are logged regardless.
     */
    private boolean logEnabled = true;

    /**
     * For video, this has no effect until startDecoder has created a codec.
     */
    public void seekTo(long timeUs) {
        if (logEnabled) {
            DebugLog.log(logPrefix + "seekTo: " + timeUs);
        }
        if (mediaType == 1) {
            this.currentTime = timeUs;
        } else {

            if (decoder == null) {
                return;
            }

            if (extractor != null) {
                // The extractor lands on the previous sync frame, so the next outputs can carry
                // times earlier than timeUs, while currentTime is set to the requested time
                // itself.
                extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            if (decoder != null) {
                try {
                    // Flushing drops input and output buffers queued before the seek, so stale
                    // frames are not reported after it.
                    decoder.flush();
                } catch (Exception e) {
                    DebugLog.log(logPrefix + "flush failed");
                }
            }
            currentTime = timeUs;
            Log.e("999999999999999", "curDecodeTime: " + currentTime);

            // Clearing the flag lets decoding resume after a seek back from the end.
            endOfStream = false;
        }
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    /**
     * 开始解码
     */
    public boolean startDecoder(Surface surface) {
        try {
            if (surface != null && surface.isValid()) {
                decoder = MediaCodec.createDecoderByType(getTrackFormat().getString(MediaFormat.KEY_MIME));
                decoder.configure(getTrackFormat(), surface, null, 0);
                decoder.start();
            }
        } catch (Exception e) {
            // A null decoder means creation failed; a non-null one means configure or start threw.
            // Either way, stopDecoder clears it and false is returned.
            if (decoder == null) {
                DebugLog.log("MediaCodec#createDecoderByType failed：   " + e.toString());
            } else {
                DebugLog.log("MediaCodec#configure failed    " + e.toString());
            }
            stopDecoder();
            return false;
        }
        return true;
    }

    public MediaFormat getTrackFormat() {
        return format;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public long getFirstFrameTime() {
        return firstFrameTime;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    /**
     * Width as displayed: for a 1920x1080 track with rotation 90, this returns 1080.
     */
    public int getWidth() {
        if (rotation % 180 == 0) {
            return width;
        }
        return height;
    }

    public int getHeight() {
        if (rotation % 180 == 0) {
            return height;
        }
        return width;
    }

    public long getDuration() {
        return durationUs;
    }

    public long getFrameInterval() {
        return frameIntervalUs;
    }

    /**
     * Makes up to 50 calls to decodeNextPacket, each asking for the frame one interval past
     * currentTime, and returns true on the first success.
     */
    public boolean decodeNextFrame() {
        int tryCount = 50;
        while (tryCount-- > 0) {
            try {
                if (decodeNextPacket(currentTime + frameIntervalUs)) {
                    // 成功
                    return true;
                } else {
                    // 暂无输出，重试
                    Log.e("MediaExport", "decodeNextFrame: " + tryCount + " " + (currentTime + frameIntervalUs));
                }
            } catch (IllegalStateException e) {
                // 解码器出错
                Log.e("MediaExport", "decodeNextFrame: " + e);
                // The codec is considered unusable, so retrying stops at once.
                tryCount = 0;
                break;
            } catch (IllegalArgumentException e) {
                Log.e("MediaExport", "decodeNextFrame: " + e);
                tryCount = 0;
                break;
            }
        }
        // This is reached only on failure: a break leaves 0, and running out of tries leaves -1
        // after the final post-decrement, so the result is false.
        return tryCount > 0;
    }

    public interface FrameListener {
        /**
         * Returns whether the decoded frame should be rendered to the surface.
         */
        boolean onFrame(VideoFrameDecoder decoder, long referTime);
    }

    public int mediaType;//0:video, 1:image

    public final Object lock = new Object();

    /**
     * Holds the same monitor as decodeNextPacket, so resources are not freed while a packet is
     * being processed.
     */
    public synchronized void release() {
        Log.e("777777777777777", "release: ");
        if (mediaType == 0) {
            stopDecoder();
            try {
                if (extractor != null) {
                    extractor.release();
                    extractor = null;
                }
            } catch (Exception ignore) {
            }
        } else if (mediaType == 1) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }

    }

    /**
     * Stop and release are tried separately, so release is still attempted if stop throws.
     * Clearing the field makes decodeNextPacket and seekTo treat the decoder as absent afterwards.
     */
    public synchronized void stopDecoder() {
        if (this.decoder != null) {
            // 停止并清除解码器
            try {
                this.decoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("decoder stop failed");
            }
            try {
                this.decoder.release();
            } catch (Exception e) {
                DebugLog.log("decoder release failed");
            }
            this.decoder = null;
        }
    }
}
