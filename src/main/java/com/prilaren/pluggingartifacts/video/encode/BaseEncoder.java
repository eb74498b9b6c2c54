/*
 * Runs one MediaCodec encoder on a private worker thread and hands each encoded buffer and the
 * output format to a Callback. Subclasses create and start codec; other threads feed input, and
 * the volatile flags plus outputLock and inputLock coordinate them with the worker. The expected
 * order is requestDrain, then input followed by notifyInput, then stop: the worker drains after
 * each notification, and after stop it drains, signals end of stream, drains again, calls
 * onFinished and releases the codec. If stop is seen before drainRequested, the worker exits
 * without signalling end of stream or calling onFinished.
 */
package com.prilaren.pluggingartifacts.video.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.prilaren.pluggingartifacts.util.DebugLog;
import com.prilaren.pluggingartifacts.video.TrackType;

import java.nio.ByteBuffer;

public class BaseEncoder {
    /**
     * Timeout in microseconds (10 ms) used for every dequeue call on the codec.
     */
    protected static int dequeueTimeoutUs = 10000;
    protected final Object outputLock = new Object();
    protected final Object inputLock = new Object();
    /**
     * Stays -1 until the codec reports its output format and the callback returns a track index
     * for it.
     */
    public int trackIndex = -1;
    public TrackType encoderType;
    public String logPrefix;
    protected MediaCodec codec;
    /**
     * True from the worker's start until it exits; canDrain needs it.
     */
    protected volatile boolean running;
    protected volatile boolean stopped;
    /**
     * Set by requestDrain and cleared by the worker after each full pass.
     */
    protected volatile boolean drainRequested;
    /**
     * Set by stop; ends the worker's input wait loop and makes canEncode false.
     */
    protected volatile boolean inputEnded;

    private boolean verbose = false;
    private MediaCodec.BufferInfo bufferInfo;
    private Callback callback;
    /**
     * Timestamp of the last forwarded output buffer; while still -1, the audio end-of-stream
     * buffer gets pts 999.
     */
    private long lastPtsUs = -1L;
    /**
     * Counts passes cut short by an IllegalStateException from the codec.
     */
    private int errorCount = 0;

    public BaseEncoder(Callback callback, TrackType encoderType) {
        this.callback = callback;
        this.encoderType = encoderType;

        logPrefix = (encoderType == TrackType.VIDEO) ? "V: " : "A: ";
        bufferInfo = new MediaCodec.BufferInfo();

        // The worker starts before any subclass has created codec, so drainOutput has to tolerate
        // a null codec.
        new Thread(workerTask).start();
        synchronized (outputLock) {
            try {
                // Gives the worker up to 100 ms to set running; the worker notifies outputLock
                // once it has, and a timeout is not treated as an error.
                outputLock.wait(100); //等待新的线程跑起来
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提取数据，然后通过 callback 返回
     *
     * @param timeoutUs 超时时间
     * @throws IllegalStateException MediaEncoder 异常
     */
    private void drainOutput(int timeoutUs) throws IllegalStateException {
        // Returns at once while no codec exists yet or no callback was given, which covers a
        // worker that runs before the subclass constructor has set codec.
        if (callback == null || codec == null) {
            if (verbose) DebugLog.log("encode callback is null");
            return;
        }

        ByteBuffer[] bufferArray = codec.getOutputBuffers();
        // Each pass ends on INFO_TRY_AGAIN_LATER (nothing ready within timeoutUs), on an
        // end-of-stream buffer, or once running or drainRequested turns false.
        while (canDrain()) {
            // 提取数据编码好的数据
            int bufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);

            if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (verbose) DebugLog.log(logPrefix + "Enc: INFO_TRY_AGAIN_LATER");
                break;
            } else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The old array is stale after this signal; indices returned afterwards refer to
                // the new one.
                bufferArray = codec.getOutputBuffers();
                if (verbose) DebugLog.log(logPrefix + "Enc: INFO_OUTPUT_BUFFERS_CHANGED");
            } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                // The callback chooses the track index for this format, and it is stored in
                // trackIndex.
                trackIndex = callback.onFormatChanged(this, format);
            } else if (bufferIndex < 0) {
                if (verbose)
                    DebugLog.log("drain:unexpected result from encoder#dequeueOutputBuffer: " + bufferIndex);
            } else {
                ByteBuffer encodeBuffer = bufferArray[bufferIndex];

                if (encodeBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + bufferIndex +
                            " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is not passed on to the callback.
                    if (verbose) DebugLog.log("drain:BUFFER_FLAG_CODEC_CONFIG");
                    // Zeroing size keeps codec config data from reaching onEncodedData, while the
                    // buffer is still released and checked for end of stream below.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    // Negative timestamps are clamped, so an output buffer at -500 is forwarded
                    // with 0.
                    if (bufferInfo.presentationTimeUs < 0) {
                        bufferInfo.presentationTimeUs = 0;
                    }
                    lastPtsUs = bufferInfo.presentationTimeUs;

                    if (verbose) DebugLog.log(logPrefix + "Enc: output: " + lastPtsUs);
                    // 音频 视频公用一个 callback 接口
                    // 编码数据回传
                    callback.onEncodedData(this, encodeBuffer, bufferInfo);
                }

                // Every dequeued buffer goes back to the codec, forwarded or not; otherwise its
                // output buffers run out.
                codec.releaseOutputBuffer(bufferIndex, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (verbose) DebugLog.log(logPrefix + "Enc: output: EOS");
                    break;
                }
            }
        }
    }

    private void signalEos() {
        // Video input arrives through a surface, so end of stream is signalled on the codec
        // itself; audio instead needs an empty input buffer flagged END_OF_STREAM.
        if (encoderType == TrackType.VIDEO && codec != null) {
            codec.signalEndOfInputStream();
        } else if (codec != null) {
            int inputBufferIndex = codec.dequeueInputBuffer(dequeueTimeoutUs);
            // Input buffers can stay busy until output is taken, so draining between attempts
            // frees them; the loop repeats until one comes free.
            while (inputBufferIndex < 0) {
                drainOutput(dequeueTimeoutUs);
                inputBufferIndex = codec.dequeueInputBuffer(dequeueTimeoutUs);
            }
            // The end-of-stream buffer holds no data and a timestamp 1000 us after the last
            // output, e.g. 47439 when lastPtsUs is 46439.
            codec.queueInputBuffer(inputBufferIndex, 0, 0,
                    lastPtsUs + 1000,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        if (verbose) DebugLog.log(logPrefix + "Enc: input: EOS");
    }

    protected boolean canEncode() {
        return !stopped && !inputEnded;
    }

    protected boolean canDrain() {
        return running && drainRequested;
    }

    /**
     * Starts a drain pass in the worker; output is only drained while drainRequested holds, so
     * input should follow this call.
     */
    public void requestDrain() {
        synchronized (outputLock) {
            drainRequested = true;
            outputLock.notifyAll();
        }
    }

    public void stop() {
        // Takes outputLock and then inputLock and notifies both, so the worker wakes whichever
        // lock it is waiting on and sees both flags set.
        synchronized (outputLock) {
            stopped = true;

            synchronized (inputLock) {
                inputEnded = true;
                inputLock.notifyAll();
            }

            outputLock.notifyAll();
        }
    }

    public void notifyInput() {
        synchronized (inputLock) {
            inputLock.notifyAll();
        }
    }

    /**
     * Release errors are ignored. bufferInfo is dropped as well, so this runs only after the
     * worker has stopped draining.
     */
    protected void releaseCodec() {
        if (codec != null) {
            try {
                codec.release();
                codec = null;
            } catch (Exception ignored) {
            }
        }
        bufferInfo = null;
    }

    private Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            // Resets the flags and wakes the constructor waiting on outputLock.
            synchronized (outputLock) {
                stopped = false;
                inputEnded = false;
                running = true;
                outputLock.notifyAll();
            }

            while (!stopped) {
                synchronized (outputLock) {
                    try {
                        // Sleeps until requestDrain or stop; an interrupt ends the worker.
                        while (!drainRequested && !stopped) {
                            outputLock.wait();
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                if (stopped) {
                    break;
                }

                try {
                    // Each notifyInput or stop wakes this wait and triggers one drain; the inner
                    // inputEnded check stops it from waiting again once stop has already notified.
                    while (!inputEnded) {
                        synchronized (inputLock) {
                            try {
                                if (!inputEnded) {
                                    inputLock.wait();
                                }
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                        drainOutput(dequeueTimeoutUs);
                    }
                    drainOutput(dequeueTimeoutUs);
                    signalEos();
                    // The final drain waits ten times longer, 100 ms per dequeue, giving the
                    // end-of-stream buffer time to come out.
                    drainOutput(dequeueTimeoutUs * 10);
                } catch (IllegalStateException e) {
                    errorCount++;
                }

                // After a pass ended by stop, stopped is true and the loop exits, so the codec is
                // released only after running goes false.
                drainRequested = false;

                if (callback != null) {
                    callback.onFinished(BaseEncoder.this);
                }
            }

            running = false;
            releaseCodec();
        }
    };


    /**
     * All three methods are called on the worker thread; the buffer passed to onEncodedData goes
     * back to the codec right after the call returns, so its data must be consumed or copied
     * inside the call.
     */
    public interface Callback {
        int onFormatChanged(BaseEncoder encoder, MediaFormat mediaFormat);

        void onEncodedData(BaseEncoder encoder, ByteBuffer data, MediaCodec.BufferInfo bufferInfo);

        void onFinished(BaseEncoder encoder);
    }
}
