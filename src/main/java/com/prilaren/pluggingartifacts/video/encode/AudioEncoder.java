/*
 * Sets up a stereo 44.1 kHz AAC-LC encoder and feeds it 16-bit PCM chunks, while the worker thread
 * inherited from BaseEncoder pulls the encoded output. The constructor first lets BaseEncoder
 * start that worker and only then configures and starts the codec, so the worker can already be
 * running while codec is still null. Each encodeFrame call queues one chunk and wakes the worker
 * through notifyInput, and the worker then drains whatever the codec has produced.
 */
package com.prilaren.pluggingartifacts.video.encode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.prilaren.pluggingartifacts.util.DebugLog;
import com.prilaren.pluggingartifacts.video.TrackType;

import java.nio.ByteBuffer;

public class AudioEncoder extends BaseEncoder {
    /**
     * One AAC frame carries 1024 samples per channel.
     */
    public static int samplesPerFrame = 1024; // for AAC
    /**
     * Duration of one AAC frame at 44100 Hz in microseconds: 1024 * 1000000 / 44100 = 23219 after
     * integer division.
     */
    public static long frameDurationUs = (long) ((samplesPerFrame * 1000000L) / 44100);
    public static int maxRetries;

    public AudioEncoder(Callback callback) throws Exception {
        super(callback, TrackType.AUDIO);
        maxRetries = 4;

        try {
            // 先配置是否可以配置
            prepareEncoder();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Walks every codec the platform lists and returns the first encoder with a supported type
     * matching mime, ignoring case. It returns null if none matches. The info == null check keeps
     * that first match even though the outer loop goes on scanning.
     */
    private MediaCodecInfo findEncoder(String mime) {
        MediaCodecInfo info = null;

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mime) && info == null) {
                    info = codecInfo;
                    break;
                }
            }
        }

        return info;
    }

    private void prepareEncoder() throws Exception {

        String mime = "audio/mp4a-latm";
        MediaCodecInfo info = findEncoder(mime);
        if (info == null) {
            DebugLog.log("Unable to find an appropriate codec for " + mime);
            return;
        }
        MediaFormat format = MediaFormat.createAudioFormat(mime, 44100, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO);
        // Works out to 64 * 3000 = 192000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64 * 3000);
        // KEY_PCM_ENCODING exists only from API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        }
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        // Upper bound in bytes, 102400, on what one queued input buffer may hold, so one
        // encodeFrame chunk must fit within it.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);

        try {
            codec = MediaCodec.createEncoderByType(mime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // AAC编码 关联 format
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            // Releases the codec before rethrowing so a failed configure or start does not leave
            // it allocated.
            codec.release();
            throw e;
        }
    }

    public void encodeFrame(byte[] input, int length, long ptsUs) throws IllegalStateException {
        if (!canEncode()) {
            return;
        }

        // Waits at most dequeueTimeoutUs (10 ms) for a free input buffer; if none frees up, the
        // chunk is dropped without an error.
        int inputBufferIndex = codec.dequeueInputBuffer(dequeueTimeoutUs);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = codec.getInputBuffers()[inputBufferIndex];
            inputBuffer.clear();

            if (input != null) {
                inputBuffer.put(input);
            }
            // The codec reads length bytes, not input.length, so callers pass the count of valid
            // bytes; ptsUs becomes the chunk's timestamp.
            codec.queueInputBuffer(inputBufferIndex, 0, length, ptsUs, 0);
            // Wakes the worker waiting on inputLock so it drains the output this chunk produces.
            notifyInput();
        }
    }
}
