/*
 * Collects encoded samples from a video encoder and an optional audio encoder into one MPEG-4 file
 * through MediaMuxer. Each encoder registers its track through onFormatChanged. The muxer starts
 * once the video track is added, plus the audio track when an audio encoder is set, and callers
 * block until then. Samples then go in through onEncodedData, and onFinished stops and releases
 * the muxer when the last added track ends. muxerSignalled, guarded by muxerLock, lets stop and
 * pause wait for that end, and setAudioEncoder must be called before formats arrive because it
 * decides whether an audio track is awaited.
 */
package com.prilaren.pluggingartifacts.video.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.prilaren.pluggingartifacts.video.TrackType;
import com.prilaren.pluggingartifacts.video.encode.AudioEncoder;
import com.prilaren.pluggingartifacts.video.encode.BaseEncoder;
import com.prilaren.pluggingartifacts.video.encode.VideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MuxerWriter implements BaseEncoder.Callback {
    public VideoEncoder videoEncoder;

    public AudioEncoder audioEncoder;

    protected MediaMuxer mediaMuxer;

    /**
     * Set when the video track has been added and cleared again in onFinished; isMuxerStarted and
     * onEncodedData read it.
     */
    protected volatile boolean videoEnded;

    protected volatile boolean audioEnded;

    public volatile boolean stopped;

    public String outputPath;

    protected long firstVideoTimeUs = -1;
    protected long lastVideoTimeUs = -1;

    private final Object muxerLock = new Object();

    /**
     * Set when the muxer is stopped or an encoder finishes without a track, which ends
     * waitForMuxer; stop and pause clear it first.
     */
    private volatile boolean muxerSignalled;

    public MuxerWriter(String savePath) throws IOException {
        this.outputPath = savePath;
        mediaMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * 牵扯到视频合成的过程，先判断是不是同时调onFormatChanged过来的
     */
    private void startIfReady(TrackType trackType) {
        // Marks this track as added and starts the muxer only when the other expected track is
        // already in; a second call for the same type returns at once. It runs under this object's
        // monitor, so notifyAll here wakes callers waiting in onFormatChanged.
        if (trackType == TrackType.AUDIO) {
            if (audioEnded) return;
            audioEnded = true;
            if (videoEnded) {
                mediaMuxer.start();
                notifyAll();// getDequeueOutputBuffer might be waiting, notify it about muxer started
                synchronized (muxerLock) {
                    muxerLock.notifyAll();
                }
            }
        } else {
            if (videoEnded) return;
            videoEnded = true;
            if (!hasAudioEncoder() || audioEnded) {
                mediaMuxer.start();
                notifyAll();// getDequeueOutputBuffer might be waiting, notify it about muxer started
                synchronized (muxerLock) {
                    muxerLock.notifyAll();
                }
            }
        }
    }

    private boolean hasAudioEncoder() {
        return this.audioEncoder != null;
    }

    /**
     * An IllegalStateException from stop is ignored and release still runs in finally; mediaMuxer
     * is then set null so later formats and samples are refused.
     */
    private void stopMuxer() {
        if (mediaMuxer != null) {
            try {
                mediaMuxer.stop();
            } catch (IllegalStateException e) {

            } finally {
                mediaMuxer.release();
            }
            mediaMuxer = null;
        }
        synchronized (muxerLock) {
            muxerSignalled = true;
            muxerLock.notifyAll();
        }
    }

    /**
     * Blocks until muxerSignalled is set or the muxer is gone; an interrupt ends the wait early.
     */
    private void waitForMuxer() {
        synchronized (muxerLock) {
            try {
                while (!muxerSignalled && mediaMuxer != null) {
                    muxerLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // >>>>> mediaencoder callback
    @Override
    public synchronized int onFormatChanged(BaseEncoder encoder, MediaFormat newFormat) {
        // A format that arrives after every expected track is added is refused, because MediaMuxer
        // takes no tracks once started.
        if (isMuxerStarted()) {
            throw new IllegalStateException("muxer already started");
        }
        if (stopped || mediaMuxer == null) {
            return -1;
        }
        int trackIndex = mediaMuxer.addTrack(newFormat);
        startIfReady(encoder.encoderType);
        // wait(100) releases the monitor, so the second encoder can enter and add its track.
        // Example: video adds index 0 and waits here; audio adds index 1, both flags are set, the
        // muxer starts, and both calls return their index.
        while (!isMuxerStarted() && !stopped) {
            try {
                wait(100);
            } catch (InterruptedException e) {
            }
        }

        return trackIndex;
    }

    public AudioEncoder getAudioEncoder() {
        return audioEncoder;
    }

    public void setAudioEncoder(AudioEncoder audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    /**
     * 编码器结束时调用
     */
    @Override
    public synchronized void onFinished(BaseEncoder encoder) {
        // An encoder whose track was never added only wakes waiters. Otherwise its flag is cleared
        // and the muxer stops once the other track is not still added, so the last track to finish
        // closes the file.
        if (encoder == videoEncoder) {
            if (!videoEnded){
                synchronized (muxerLock) {
                    muxerSignalled = true;
                    muxerLock.notifyAll();
                }
            }
            else {
                videoEnded = false;
                if (!hasAudioEncoder() || !audioEnded){
                    stopMuxer();
                }
            }
        } else if (encoder == audioEncoder) {
            if (!audioEnded){
                synchronized (muxerLock) {
                    muxerSignalled = true;
                    muxerLock.notifyAll();
                }
            }
            else {
                audioEnded = false;
                if (!videoEnded)  stopMuxer();
            }
        }
    }

    /**
     * 写入编码后的数据
     */
    @Override
    public synchronized void onEncodedData(BaseEncoder encoder, ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        // Writes only after the video track has been added, or for audio once its own track is in;
        // samples arriving before that, after stop, or after release are dropped.
        if (!(videoEnded || (encoder == audioEncoder && audioEnded)) || stopped || mediaMuxer == null) {
            return;
        }
        mediaMuxer.writeSampleData(encoder.trackIndex, data, bufferInfo);
        // The first and last video presentation times are kept in microseconds as video samples
        // are written.
        if (encoder == videoEncoder){
            if (firstVideoTimeUs == -1){
                firstVideoTimeUs = bufferInfo.presentationTimeUs;
            }
            lastVideoTimeUs = bufferInfo.presentationTimeUs;
        }
    }

    public void setVideoEncoder(VideoEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    public void stop(boolean waitForStop) {
        if (mediaMuxer == null) {
            return;
        }
        // Cleared before draining so waitForMuxer waits for this stop rather than for an earlier
        // signal.
        muxerSignalled = false;

        if (videoEncoder != null){
            videoEncoder.requestDrain();
        }

        if (hasAudioEncoder()) {
            audioEncoder.requestDrain();
        }

        if (waitForStop) {
            waitForMuxer();
        }
    }

    public void pause(boolean waitForPause) {
        // Unlike stop, this calls stop on each encoder instead of asking it to drain, then can
        // wait for the same signal.
        muxerSignalled = false;
        if (videoEncoder != null){
            videoEncoder.stop();
        }

        if (hasAudioEncoder()){
            audioEncoder.stop();
        }
        if (waitForPause){
            waitForMuxer();
        }
    }

    public boolean isMuxerStarted() {
        // Started means every expected track is added: video alone without an audio encoder,
        // otherwise both.
        return hasAudioEncoder() ? videoEnded && audioEnded : videoEnded;
    }
}
