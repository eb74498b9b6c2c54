/*
 * Decodes one video or audio track of a file with MediaExtractor and MediaCodec. The constructor
 * selects the first matching track and, for video, loads sample times from SampleTimeCache to
 * track a window [lowerFrameUs, upperFrameUs) around the current position. start (ByteBuffer
 * output) or initWithTexture (output into a SurfaceTexture) then creates the codec. seek,
 * pumpFrames and decodeNextFrame drive the codec, and each output buffer goes to DecodeCallback,
 * whose return value decides rendering. release frees everything, and the methods that touch the
 * codec are synchronized on the instance.
 */
package com.prilaren.pluggingartifacts.video.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.prilaren.pluggingartifacts.manager.SampleTimeCache;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.pluggingartifacts.video.TrackType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TrackDecoder {
    protected MediaExtractor extractor;
    protected MediaCodec codec;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    protected int trackIndex;
    private MediaFormat format;
    private long durationUs;
    /**
     * Video sample times from SampleTimeCache; the constructor reads entries 0 and 1, and the
     * binary search in updateFrameWindow assumes ascending order.
     */
    private List<Long> frameTimes = new ArrayList<>();
    /**
     * Set to the target by seek and to each output buffer's presentation time while decoding.
     */
    private long currentTimeUs;
    private long lowerFrameUs;
    private long firstFrameUs;
    private long upperFrameUs;
    private DecodeCallback callback;
    private TrackType trackType;
    private int width;
    private int height;
    /**
     * Set when the SurfaceTexture reports a frame; seek clears it and, in texture mode, flushes
     * only once it is set.
     */
    private boolean frameAvailable;
    /**
     * Set when an end-of-stream buffer comes out, cleared by seek.
     */
    private boolean outputEnded;
    protected MediaCodec.BufferInfo bufferInfo;

    /**
     * On a bad path or a missing track the extractor is released before the exception propagates.
     * For audio, the duration, frame times and size stay at their defaults.
     */
    public TrackDecoder(TrackType trackType, String path, boolean textureMode) throws Exception {
        this.trackType = trackType;
        try {
            this.extractor = new MediaExtractor();
            this.extractor.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
            release();
            throw e;
        }

        trackIndex = findTrackIndex(trackType, extractor);
        if (trackIndex < 0) {
            release();
            throw new Exception("No track found for " + (trackType == TrackType.VIDEO ? "video" : "audio"));
        }
        extractor.selectTrack(trackIndex);

        format = extractor.getTrackFormat(trackIndex);
        if (trackType == TrackType.VIDEO) {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);

            frameTimes = SampleTimeCache.getInstance().getSampleTimes(
                    path, durationUs, extractor);

            // Needs at least two sample times; with fewer, this throws IndexOutOfBoundsException.
            firstFrameUs = frameTimes.get(0);
            lowerFrameUs = frameTimes.get(0);
            upperFrameUs = frameTimes.get(1);

            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
        }

        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Returns the first track whose MIME type starts with "video" or "audio", or -1 when none
     * does.
     */
    private int findTrackIndex(TrackType trackType, MediaExtractor extractor) {
        String mime = (trackType == TrackType.VIDEO ? "video" : "audio");
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String type = format.getString(MediaFormat.KEY_MIME);
            if (type.startsWith(mime)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Runs on whatever thread the SurfaceTexture delivers frame callbacks on.
     */
    private void dispatchFrameAvailable(SurfaceTexture.OnFrameAvailableListener listener, SurfaceTexture surfaceTexture) {
        if (listener != null) {
            listener.onFrameAvailable(surfaceTexture);
        }
        frameAvailable = true;
    }

    /**
     * Writes the current, possibly shrunken, size into the shared format, so the reduction also
     * shows in getFormat().
     */
    private void configureCodec(Surface surface) {
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        codec.configure(getFormat(), surface, null, 0);
    }

    // Binary search for the pair of sample times that surround currentTimeUs.
    private void updateFrameWindow() {
        // Fast path: nothing changes while the time stays inside the current window.
        if (currentTimeUs >= this.lowerFrameUs && currentTimeUs < this.upperFrameUs)
            return ;

        int i = 0, j = frameTimes.size();
        // At or past the end, the window becomes the second-to-last sample time up to the
        // duration. For example, times [0, 33, 66] with duration 100 give [33, 100).
        if (currentTimeUs >= durationUs) {
            this.lowerFrameUs = frameTimes.get(j - 2);
            this.upperFrameUs = durationUs;
            return ;
        }

        // Narrows the index pair (i, j) until j is i + 1. For example, times [0, 33, 66, 100] and
        // time 50: mid 2 (66) is above 50 and entry 1 (33) is not, so the window is [33, 66). A
        // time of exactly 66 gives [66, 100).
        while (j - i > 1) {
            int mid = (j + i) / 2;

            Long currentSampleTime = frameTimes.get(mid);

            if (currentTimeUs == currentSampleTime) {
                j = mid +  1;
                i = mid;
                break;
            }
            if (currentTimeUs< currentSampleTime) {
                // mid is at least i + 1, so mid - 1 never drops below 0.
                Long lastSampleTime = frameTimes.get(mid - 1);
                if (lastSampleTime > currentTimeUs) {
                    j = mid;
                } else {
                    j = mid;
                    i = mid - 1;
                    break;
                }
            } else {
                if (currentTimeUs < frameTimes.get(mid + 1)) {
                    j = mid + 1;
                    i = mid;
                    break;
                } else {
                    i = mid;
                }
            }


        }

        this.lowerFrameUs = frameTimes.get(i);
        // When j reaches the end of the list, the duration closes the window.
        this.upperFrameUs = j < frameTimes.size() ? frameTimes.get(j) : durationUs;

    }


    /**
     * Configures without a surface, so decoded data reaches the callback only as ByteBuffers.
     * pumpFrames and decodeNextFrame do nothing until this or initWithTexture has created a codec.
     */
    public synchronized void start() throws IOException {
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
    }

    /**
     * The extractor moves to the sync sample at or before us, so decoding restarts from a keyframe
     * and callers must decode forward to reach us. currentTimeUs is set to the requested time, not
     * to the keyframe time.
     */
    public synchronized void seek(long us) {
        if (codec == null) return;

        if (extractor != null) {
            extractor.seekTo(us, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        if (codec != null && (frameAvailable || surfaceTexture == null)) {
            try {
                codec.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed flush is reported to the user, and the position and flags are still
                // reset below.
                ToastUtil.show("Internal encoder error");
            }
        }
        currentTimeUs = us;
        outputEnded = false;
        frameAvailable = false;
    }

    public void setCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    /**
     * The return value is passed as the render flag to releaseOutputBuffer, which in texture mode
     * draws the frame into the SurfaceTexture.
     */
    public interface DecodeCallback {
        boolean onOutputBuffer(TrackDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    }

    /**
     * Returns false after releasing everything, the extractor included, if any step fails; the
     * decoder cannot be reused after that.
     */
    public synchronized boolean initWithTexture(int texId, final SurfaceTexture.OnFrameAvailableListener listener) throws IOException {
        try {
            surfaceTexture = new SurfaceTexture(texId);
            surfaceTexture.setOnFrameAvailableListener(
                    surfaceTexture -> TrackDecoder.this.dispatchFrameAvailable(listener, surfaceTexture));
            surface = new Surface(surfaceTexture);

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));

            // Retry with a smaller size while the codec rejects the format.
            boolean configured = false;
            // Makes up to ten attempts, shrinking both sides to 3/4 with integer division after
            // each failure. For example, 3840x2160 becomes 2880x1620, then 2160x1215.
            for (int i = 10; i > 0; i-- ) {
                try {
                    configureCodec(surface);
                    configured = true;
                    break;
                } catch (Exception e) {
                    width = width * 3 / 4;
                    height = height * 3 / 4;
                }
            }
            if (!configured) {
                release();
                return false;
            }

            codec.start();
            return true;
        } catch (Exception e) {
            release();
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Fills as many free input buffers as appear within 1 ms each, then drains every ready output.
     * Returns true when there is no codec, otherwise whether at least one output was handled.
     * Unlike decodeNextFrame, it does not update the frame window.
     */
    public synchronized boolean pumpFrames() {
        if (codec == null) return true;

        ByteBuffer[] buffers = codec.getInputBuffers();
        for (int i = 0; i < buffers.length; i++) {
            int index = codec.dequeueInputBuffer(1000);
            if (index < 0) break;

            ByteBuffer buffer = buffers[index];
            buffer.clear();

            int sampleSize = extractor.readSampleData(buffer, 0);
            // A negative size means the extractor has no more samples, so an end-of-stream marker
            // is queued instead.
            if (sampleSize < 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                long presentationTime = extractor.getSampleTime();
                codec.queueInputBuffer(index, 0, sampleSize, presentationTime, 0);
                extractor.advance();
            }
        }

        boolean hasOutput = false;

        while (true) {
            // The callback may release this decoder on the same thread, because the lock is
            // re-entrant; this check stops the drain once codec is null.
            if (codec == null) break;
            int status = codec.dequeueOutputBuffer(bufferInfo, 1000);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                    || status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A buffer or format change carries no frame, so the loop asks again.
                continue;
            } else if (status < 0) {
                continue;
            }

            // Taken even from the end-of-stream buffer, unlike decodeNextFrame, which uses the
            // duration there.
            currentTimeUs = bufferInfo.presentationTimeUs;

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputEnded = true;
            }

            boolean doRender = false;
            if (callback != null) {
                ByteBuffer buffer = codec.getOutputBuffers()[status];
                doRender = callback.onOutputBuffer(this, buffer, bufferInfo);
            }

            try {
                codec.releaseOutputBuffer(status, doRender);
            } catch (Exception e) {
                // a failed release does not stop the output loop
            }
            hasOutput = true;
        }

        return hasOutput;
    }

    /**
     * Queues at most one input sample, then handles at most one output buffer. Returns false when
     * no output is ready within 1 ms; returns true when a buffer was handled, or when there is no
     * codec.
     */
    public synchronized boolean decodeNextFrame() {
        boolean discarded = true;
        if (codec == null) return discarded;

        int index = codec.dequeueInputBuffer(1000);
        if (index >= 0) {
            ByteBuffer[] buffers = codec.getInputBuffers();
            ByteBuffer buffer = buffers[index];
            buffer.clear();

            int sampleSize = extractor.readSampleData(buffer, 0);
            if (sampleSize < 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                long presentationTime = extractor.getSampleTime();
                codec.queueInputBuffer(index, 0, sampleSize, presentationTime, 0);
                extractor.advance();
            }
        }

        while (true) {
            int status = codec.dequeueOutputBuffer(bufferInfo, 1000);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                    || status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                continue;
            } else if (status < 0) {
                continue;
            }

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputEnded = true;
                // Pinning the time to the duration makes updateFrameWindow choose the final
                // window.
                currentTimeUs = durationUs;
            } else {
                currentTimeUs = bufferInfo.presentationTimeUs;
            }

            updateFrameWindow();

            boolean doRender = false;
            if (callback != null) {
                ByteBuffer buffer = codec.getOutputBuffers()[status];
                doRender = callback.onOutputBuffer(this, buffer, bufferInfo);
            }

            // Not wrapped in a try here, so a failure propagates to the caller.
            codec.releaseOutputBuffer(status, doRender);
            break;
        }

        return true;
    }

    /**
     * Frees the texture, the surface, the codec and then the extractor, nulling each one, so a
     * repeated call does nothing. A failing stop does not prevent the codec's release.
     */
    public synchronized void release() {
        try {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                codec = null;
            }
            if (extractor != null ){
                extractor.release();
                extractor = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public MediaFormat getFormat() {
        return format;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    public long getLowerFrameUs() {
        return lowerFrameUs;
    }

    public long getFirstFrameUs() {
        return firstFrameUs;
    }

    public long getUpperFrameUs() {
        return upperFrameUs;
    }
}
