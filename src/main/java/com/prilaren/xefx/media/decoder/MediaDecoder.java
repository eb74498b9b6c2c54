/*
 * Decodes one track of a media file: MediaExtractor feeds a MediaCodec, and accepted video frames
 * go to a Surface over a SurfaceTexture bound to a GL texture. A constructor picks the first track
 * whose MIME prefix matches (video for VIDEO, audio otherwise) and reads its format. initDecoder
 * must then create and start the codec before decodeStep or seekTo act. Each decodeStep queues at
 * most one input sample and handles at most one output buffer, updating currentTime and asking the
 * FrameFilter whether that buffer is rendered. The format object is shared state: configureCodec
 * rewrites its width and height while configuring, and the getters read it.
 */
package com.prilaren.xefx.media.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import com.prilaren.xefx.media.MediaType;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class MediaDecoder
{
    protected final String tag = getClass().getSimpleName();
    private MediaType mediaType;
    protected MediaExtractor extractor;
    protected MediaCodec.BufferInfo bufferInfo;
    protected int trackIndex;
    protected MediaCodec codec;
    private MediaFormat format;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private FrameFilter filter;
    /**
     * Microseconds: the presentation time of the last output buffer, the target after seekTo, or
     * durationUs after end of stream.
     */
    private long currentTime;
    /**
     * Read from the track format only for VIDEO; for other types it stays 0.
     */
    private long durationUs;
    private boolean endOfStream;
    private boolean codecStarted;
    /**
     * Null when the decoder is opened from a FileDescriptor, which makes estimateBitrate return
     * -1.
     */
    private String path;

    /**
     * Cached bounds around currentTime taken from two neighbouring entries of sampleTimes;
     * updateSampleRange refreshes them.
     */
    private long rangeStart, rangeEnd;
    /**
     * The binary search in updateSampleRange assumes ascending order; while the list is empty, the
     * range stays unchanged.
     */
    private final List<Long> sampleTimes = new LinkedList<>();

    /**
     * Set by the first frame-available callback and cleared by release; seekTo flushes the codec
     * only once it is true.
     */
    private boolean frameAvailable;

    public interface FrameFilter
    {
        /**
         * 渲染判断
         * @param decoder  解码器
         * @param buffer 输出缓冲区
         * @param bufferInfo 缓冲区信息
         * @return 是否渲染该帧
         */
        boolean shouldRender(MediaDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    }

    /**
     * 从FileDescriptor中解码
     * @param mediaType  MediaType
     * @param fd FileDescriptor
     * @param preScale 放缩比例值
     */
    private MediaDecoder(MediaType mediaType, FileDescriptor fd, float preScale) throws Exception
    {
        this.mediaType = mediaType;
        extractor = new MediaExtractor();
        extractor.setDataSource(fd);

        // With no matching track, the extractor is released here, because the caller never gets an
        // object it could release.
        trackIndex = findTrack(mediaType, extractor);
        if (trackIndex < 0)
        {
            extractor.release();
            throw new Exception("No track found for " + (mediaType == MediaType.VIDEO ? "video" : "audio"));
        }

        extractor.selectTrack(trackIndex);

        format = extractor.getTrackFormat(trackIndex);
        if (mediaType == MediaType.VIDEO)
        {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);

            // 视频缩放
            if (Math.abs(preScale - 1.0f) > 0.001)
            {
                int w = getWidth();
                int h = getHeight();
                // Scales the size the codec will see; for example, 1920x1080 at 0.5 becomes
                // 960x540, and the int cast drops fractions. Factors within 0.001 of 1 leave the
                // size alone.
                format.setInteger(MediaFormat.KEY_WIDTH, (int)(w * preScale));
                format.setInteger(MediaFormat.KEY_HEIGHT, (int)(h * preScale));
            }
        }
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * 从文件中解码
     * @param mediaType  MediaType
     * @param path 媒体文件路径
     * @param preScale 放缩比例值
     */
    protected MediaDecoder(MediaType mediaType, String path, float preScale) throws Exception
    {
        this.mediaType = mediaType;
        // Kept for estimateBitrate, which measures the file at this path.
        this.path = path;
        extractor = new MediaExtractor();
        extractor.setDataSource(path);

        // Same steps as the FileDescriptor constructor: if no track is found, the extractor is
        // released before throwing.
        trackIndex = findTrack(mediaType, extractor);
        if (trackIndex < 0)
        {
            extractor.release();
            throw new Exception("No track found for " + (mediaType == MediaType.VIDEO ? "video" : "audio"));
        }

        extractor.selectTrack(trackIndex);

        format = extractor.getTrackFormat(trackIndex);
        if (mediaType == MediaType.VIDEO)
        {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);

            // 视频缩放
            if (Math.abs(preScale - 1.0f) > 0.001)
            {
                int w = getWidth();
                int h = getHeight();
                format.setInteger(MediaFormat.KEY_WIDTH, (int)(w * preScale));
                format.setInteger(MediaFormat.KEY_HEIGHT, (int)(h * preScale));
            }
        }
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * 查找指定类型的轨道
     * @return 轨道索引, 未找到返回 -1
     */
    private int findTrack(MediaType mediaType, MediaExtractor extractor)
    {
        // Matches on MIME prefix, so IMAGE and IMAGE_VIDEO also search for audio, and the first
        // match wins. For example, with tracks video/avc then audio/mp4a-latm, a VIDEO lookup
        // returns 0.
        String prefix = mediaType == MediaType.VIDEO ? "video" : "audio";
        for (int i = 0; i < extractor.getTrackCount(); i++)
        {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(prefix))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Factory for the private FileDescriptor constructor.
     */
    public static MediaDecoder openFd(MediaType mediaType, FileDescriptor fd, float preScale) throws Exception
    {
        return new MediaDecoder(mediaType, fd, preScale);
    }

    public static MediaDecoder openPath(MediaType mediaType, String path, float preScale) throws Exception
    {
        return new MediaDecoder(mediaType, path, preScale);
    }

    /**
     * Marks that the surface has produced a frame before forwarding to the listener; the listener
     * may be null.
     */
    private void notifyFrame(SurfaceTexture.OnFrameAvailableListener listener, SurfaceTexture surfaceTexture)
    {
        frameAvailable = true;

        if (listener != null)
        {
            listener.onFrameAvailable(surfaceTexture);
        }
    }

    // 以较小尺寸配置解码器, 失败则每次增加 16 重试, 最后恢复原始宽高
    private void configureCodec()
    {
        int width = getWidth();
        int height = getHeight();

        // The short side starts at 160, or at the real short side if that is smaller; 1920x1080
        // starts at 160, while 120x90 keeps 90.
        int size = Math.min(width, height);

        final int idealMinSize = 160;
        if (idealMinSize <= size)
        {
            size = idealMinSize;
        }

        boolean portrait = height > width;

        // Each failed configure resets the codec and adds 16 to the short side. Reaching 2000
        // raises an exception.
        while (size < 2000)
        {
            if (portrait)
            {
                // The long side keeps the aspect ratio and is rounded up to a multiple of 16. For
                // portrait 1080x1920 at size 160, 284.4 truncates to 284, which rounds up to 288.
                int maxSize = (int)(size * ((float) height / width));
                if (maxSize % 16 != 0) maxSize = (maxSize / 16 + 1) * 16;
                format.setInteger(MediaFormat.KEY_WIDTH, size);
                format.setInteger(MediaFormat.KEY_HEIGHT, maxSize);
            } else
            {
                int maxSize = (int)(size * ((float) width / height));
                if (maxSize % 16 != 0) maxSize = (maxSize / 16 + 1) * 16;
                format.setInteger(MediaFormat.KEY_WIDTH, maxSize);
                format.setInteger(MediaFormat.KEY_HEIGHT, size);
            }

            try
            {
                codec.configure(format, surface, null, 0);
                codec.start();
            } catch (Exception e)
            {
                e.printStackTrace();
                // reset returns the codec to the uninitialized state so configure can be called
                // again on the next pass.
                codec.reset();
                size += 16;
                continue;
            }
            break;
        }

        // The source size goes back into the shared format so getWidth and getHeight report the
        // file's size, while the codec keeps the configuration it started with.
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);

        // Only an exhausted loop leaves size at 2000 or more, since a successful configure breaks
        // while size is below 2000.
        if (size >= 2000)
        {
            throw new IllegalStateException("Codec configure failed");
        }
    }

    /**
     * Updates rangeStart and rangeEnd to the two neighbouring sample times around currentTime.
     */
    private void updateSampleRange()
    {
        // Nothing to do while currentTime still lies in the cached half-open range [rangeStart,
        // rangeEnd).
        if (currentTime >= rangeStart && currentTime < rangeEnd) return;

        if (sampleTimes == null || sampleTimes.size() == 0) return;

        int hi = sampleTimes.size();
        int lo = 0;

        // At or past the duration, the range runs from the second-to-last sample up to durationUs;
        // reading index size-2 needs at least two samples.
        if (currentTime >= durationUs)
        {
            rangeStart = sampleTimes.get(hi - 2);
            rangeEnd = durationUs;
            return;
        }

        // Narrows lo and hi until sampleTimes[lo] <= currentTime < sampleTimes[hi]. With times 0,
        // 33, 66, 100 and currentTime 40: mid=2 holds 66, and its predecessor 33 is not above 40,
        // so lo=1, hi=2 and the range becomes 33 to 66.
        while (hi - lo > 1)
        {
            int mid = (hi + lo) / 2;

            long midVal = sampleTimes.get(mid);

            if (currentTime == midVal)
            {
                lo = mid;
                hi = mid + 1;
                break;
            } else if (currentTime < midVal)
            {
                // result < mid
                if (sampleTimes.get(mid - 1) > currentTime)
                {
                    hi = mid;
                } else
                {
                    lo = mid - 1;
                    hi = mid;
                    break;
                }
            } else
            {
                // result >= mid
                if (currentTime < sampleTimes.get(mid + 1))
                {
                    lo = mid;
                    hi = mid + 1;
                    break;
                } else
                {
                    lo = mid;
                }
            }
        }

        rangeStart = sampleTimes.get(lo);
        rangeEnd = sampleTimes.get(hi);
    }

    /**
     * 初始化解码器
     * @param textureId 纹理 id
     * @param listener 帧可用回调
     */
    public void initDecoder(int textureId, SurfaceTexture.OnFrameAvailableListener listener) throws Exception
    {
        // The codec decodes into a Surface over a SurfaceTexture bound to the caller's texture;
        // each new frame marks frameAvailable and then calls the listener.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(st -> notifyFrame(listener, st));
        surface = new Surface(surfaceTexture);

        // The decoder is chosen by the track's MIME type and started by configureCodec, which
        // throws IllegalStateException if no size is accepted.
        String mime = format.getString(MediaFormat.KEY_MIME);
        codec = MediaCodec.createDecoderByType(mime);

        configureCodec();

        // Tells release that stop is valid for this codec.
        codecStarted = true;
        try
        {
            // Blocks the calling thread for 200 ms after start; an interrupt only cuts the wait
            // short.
            Thread.sleep(200);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到时间位置
     */
    public void seekTo(long timestamp)
    {
        if (codec == null) return;
        if (extractor != null)
        {
            // SEEK_TO_PREVIOUS_SYNC lands on the last key frame at or before the target, so frames
            // between it and the target are decoded again. VideoDecoder skips those by timestamp
            // in shouldRender.
            extractor.seekTo(timestamp, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        // The flush runs only after a frame has reached the surface; it drops queued input and
        // output so frames from the old position are not rendered.
        if (codec != null && frameAvailable)
        {
            try
            {
                codec.flush();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // currentTime jumps to the target before any decoding, and clearing endOfStream lets
        // decodeStep run again after the end.
        currentTime = timestamp;
        endOfStream = false;
    }

    /**
     * 设置过滤器
     */
    public void setFilter(FrameFilter filter)
    {
        this.filter = filter;
    }

    /**
     * 解码步骤
     */
    public boolean decodeStep() throws Exception
    {
        // Returns true when there is no codec, so retry loops that wait for true stop at once.
        if (codec == null) return true;

        // decode
        int inputBufIndex = codec.dequeueInputBuffer(1000);
        // The input wait is at most 1 ms; with no free buffer, this step only drains output.
        if (inputBufIndex > -1)
        {
            ByteBuffer buffer = codec.getInputBuffers()[inputBufIndex];
            // readSampleData returns a negative size once the track has no more samples. The empty
            // input flagged END_OF_STREAM makes the codec emit its remaining frames and then an
            // end-of-stream output.
            int chunkSize = extractor.readSampleData(buffer, 0);

            if (chunkSize < 0)
            {
                codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else
            {
                extractor.getSampleTrackIndex();
                // The sample keeps its container timestamp so output presentationTimeUs can be
                // compared with seek targets; advance moves to the next sample.
                long timestamp = extractor.getSampleTime();
                codec.queueInputBuffer(inputBufIndex, 0, chunkSize, timestamp, 0);
                extractor.advance();
            }
        }

        int outputBufIndex;
        do
        {
            // Each dequeue waits up to 3 ms; buffer and format change notices are skipped, and a
            // timeout returns false, meaning no output this step.
            outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 3000);
            if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                return false;
            }
        } while (
                outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                        || outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
        );

        if (outputBufIndex < 0)
        {
            throw new RuntimeException("unexpected result from dequeueOutputBuffer: " + outputBufIndex);
        } else
        {
            // At end of stream, currentTime is pinned to durationUs and the buffer is released
            // without rendering.
            boolean eos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (eos)
            {
                endOfStream = true;
                currentTime = durationUs;
                codec.releaseOutputBuffer(outputBufIndex, false);
            } else
            {
                currentTime = bufferInfo.presentationTimeUs;

                // An exception from the range lookup is printed so the output buffer below is
                // still released.
                try
                {
                    updateSampleRange();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // With no filter no frame is rendered; with one, its answer decides whether
                // releaseOutputBuffer sends the frame to the surface.
                boolean render = false;
                if (filter != null)
                {
                    ByteBuffer buffer = codec.getOutputBuffers()[outputBufIndex];
                    render = filter.shouldRender(this, buffer, bufferInfo);
                }

                codec.releaseOutputBuffer(outputBufIndex, render);
            }
        }

        // True means one output buffer was handled, whether or not it was rendered.
        return true;
    }

    /**
     * Stops the codec only if it was started and releases it even when stop fails, then frees the
     * SurfaceTexture, Surface and extractor. Each field is nulled, so a second call does nothing.
     */
    public void release()
    {
        if (codec != null)
        {
            try
            {
                if (codecStarted) codec.stop();
            } catch (Exception | Error e)
            {
                e.printStackTrace();
            } finally
            {
                codec.release();
            }
            codec = null;
            codecStarted = false;
        }
        if (surfaceTexture != null)
        {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surface != null)
        {
            surface.release();
            surface = null;
        }
        if (extractor != null)
        {
            extractor.release();
            extractor = null;
        }

        frameAvailable = false;
        System.gc();
    }

    /**
     * 媒体文件是否已解码结束
     */
    public boolean isEndOfStream()
    {
        return endOfStream;
    }

    /**
     * 当前解码位置
     */
    public long getCurrentTime()
    {
        return currentTime;
    }

    /**
     * 获取当前视频文件宽度
     */
    public int getWidth()
    {
        // Reads the shared format, which configureCodec restores to the source size after
        // configuring.
        return format.getInteger(MediaFormat.KEY_WIDTH);
    }

    /**
     * 获取当前视频文件高度
     */
    public int getHeight()
    {
        return format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    /**
     * 获取当前媒体文件持续时间
     */
    public long getDuration()
    {
        // Read from the format on each call, unlike durationUs, which is set only for VIDEO.
        return format.getLong(MediaFormat.KEY_DURATION);
    }

    /**
     * 获取当前视频的角度
     */
    public int getRotation()
    {
        // Gives 0 degrees when the format is null or has no rotation key.
        if (format != null && format.containsKey(MediaFormat.KEY_ROTATION))
        {
            return format.getInteger(MediaFormat.KEY_ROTATION);
        } else
            return 0;
    }

    /**
     * 是否包含音频信道
     */
    public boolean hasAudioTrack()
    {
        // Scans every track, not only the selected one, so a video decoder can report that the
        // file also has audio; after release it returns false.
        if (extractor == null) return false;

        int trackCount = extractor.getTrackCount();
        for (int index = 0; index < trackCount; index++)
        {
            MediaFormat format = extractor.getTrackFormat(index);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio"))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取比特率
     */
    public int getBitrate()
    {
        try
        {
            // Returns -1 when the container declares no bit rate.
            return format.containsKey(MediaFormat.KEY_BIT_RATE) ?
                    format.getInteger(MediaFormat.KEY_BIT_RATE) : -1;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 评估比特率
     * @return Estimated bitrate
     */
    public int estimateBitrate()
    {
        // Only path-opened decoders can be estimated; FileDescriptor decoders have no path and
        // return -1.
        if (TextUtils.isEmpty(path)) return -1;

        File f = new File(path);
        if (!f.exists()) return -1;
        long bitrate;
        try
        {
            long sz = f.length();
            // Bits per millisecond from the size of the whole file, all tracks included, scaled to
            // bits per second below. For example, 10_000_000 bytes over 20_000_000 µs gives
            // 80_000_000 / 20_000 = 4000, returned as 4_000_000. A duration under 1 ms divides by
            // zero, and the catch turns that into -1.
            bitrate = 8 * sz / (getDuration() / 1000 /*microsec to ms*/);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return (int)(1000 * bitrate);
    }
}
