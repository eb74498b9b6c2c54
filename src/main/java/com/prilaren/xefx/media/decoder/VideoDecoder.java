/*
 * Specializes MediaDecoder for a video file rendered into a given GL texture, acting as its own
 * frame filter and frame listener. seekAsync decodes on a background thread until a frame at or
 * after the target is rendered, waits up to 800 ms for the texture update, calls back and then
 * releases the decoder. requestFrame runs a background loop that decodes a first frame and calls
 * back. It then decodes again each time notifyNextFrame wakes it, restarting from 0 at the end,
 * until stopDecoding or release ends it. seekAndDecode and scrubTo decode on the caller's thread.
 */
package com.prilaren.xefx.media.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.util.Log;

import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.util.callback.ResultCallback;
import com.prilaren.xefx.util.ThreadUtil;

import java.nio.ByteBuffer;

public class VideoDecoder extends MediaDecoder implements SurfaceTexture.OnFrameAvailableListener, MediaDecoder.FrameFilter
{
    /**
     * decoding gates both background loops. seeking makes shouldRender drop frames before
     * targetTimeUs and makes onFrameAvailable wake seekAsync. frameDecoded reports that a frame
     * was accepted.
     */
    private volatile boolean decoding, seeking, frameDecoded;
    private final Object frameLock = new Object();
    private final Object textureLock = new Object();
    private long lastSeekMillis;
    private volatile long targetTimeUs;
    private int width, height;
    private long duration;
    /**
     * Set by release so that late frame callbacks skip updateTexImage.
     */
    private boolean released = false;
    private int textureId;

    /**
     * Opens the video track at full scale, then creates and starts the codec on the given texture;
     * any failure propagates as an exception.
     */
    public VideoDecoder(String path, int texture) throws Exception
    {
        super(MediaType.VIDEO, path, 1.0f);
        this.textureId = texture;
        initialize();
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    /**
     * Caches size and duration, then installs this object as filter before initDecoder so the
     * first decoded frame already goes through shouldRender.
     */
    private void initialize() throws Exception
    {
        width = super.getWidth();
        height = super.getHeight();
        duration = getDuration();
        setFilter(this);
        initDecoder(textureId, this);
    }

    public void seekAsync(long timestamp, ResultCallback callback)
    {
        // Clamps the target into [0, duration]; for example, -5 becomes 0.
        long time = Math.min(timestamp, duration);
        time = Math.max(time, 0);

        frameDecoded = false;
        decoding = true;
        // These flags are set before seekTo and before the thread starts, so shouldRender already
        // skips frames earlier than the target.
        seeking = true;
        targetTimeUs = time;
        seekTo(time);

        ThreadUtil.runInBackground(() ->
        {
            // Decodes until shouldRender accepts a frame at or after the target, or the stream
            // ends. stopDecoding ends the loop early.
            while (decoding)
            {
                try
                {
                    decodeStep();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (frameDecoded)
                {
                    Log.e("EffectVideoDecoder", "decodeSingleFrame: time=" + getCurrentTime());
                    break;
                }
                if (isEndOfStream()) break;
            }

            // wait for onFrameAvailable
            synchronized (textureLock)
            {
                try
                {
                    // The wait is bounded at 800 ms, so the callback still fires when no
                    // frame-available notice arrives, for example after a stream that ended with
                    // no accepted frame.
                    textureLock.wait(800);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // The callback always receives true, whether or not a frame was accepted, and the
            // decoder is then released.
            if (callback != null) callback.onCallback(true);

            release();
            decoding = false;
        });
    }

    /**
     * Starts the playback loop unless one is already running. The callback gets requestId after
     * the first frame, and each notifyNextFrame then advances by about one output buffer.
     */
    public void requestFrame(Integer requestId, ResultCallback<Integer> callback)
    {
        if (decoding) return;

        decoding = true;
        // With seeking false, shouldRender accepts every frame and onFrameAvailable never signals
        // textureLock.
        seeking = false;

        ThreadUtil.runInBackground(() ->
        {
            // 第一帧解码
            if (isEndOfStream() || getCurrentTime() > duration)
            {
                seekTo(0);
            }
            try
            {
                int retryCount = 0;
                while (getCurrentTime() == 0 && retryCount++ < 10)
                {
                    decodeStep();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            if (callback != null) callback.onCallback(requestId);

            while (decoding)
            {
                synchronized (frameLock)
                {
                    // decoding is checked under the lock before and after the wait, because
                    // stopDecoding clears it and then notifies under the same lock.
                    if (!decoding) break;
                    try
                    {
                        frameLock.wait();
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    if (!decoding) break;
                }

                if (isEndOfStream() || getCurrentTime() > duration)
                {
                    seekTo(0);
                }
                try
                {
                    // Gives at most two attempts to get one output buffer, since --tryTime from 3
                    // yields 2 and then 1.
                    int tryTime = 3;
                    while (--tryTime > 0 && !decodeStep()) ;

                    if (!isEndOfStream() && getCurrentTime() < duration)
                    {
                        continue;
                    }

                    // At the end, playback restarts from 0, and up to 5 steps try to handle 2
                    // output buffers so frames are ready for the next request.
                    seekTo(0);
                    int time = 6, count = 2;
                    while (--time > 0 && count > 0)
                    {
                        if (decodeStep()) count--;
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Any decoding exception ends the loop, which then releases the decoder.
                    break;
                }
            }

            release();
            decoding = false;
        });
    }

    /**
     * While seeking, frames earlier than targetTimeUs are decoded but not rendered; the first
     * frame at or after it, or any frame when not seeking, is rendered and sets frameDecoded.
     */
    @Override
    public boolean shouldRender(MediaDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo)
    {
        if (seeking && bufferInfo.presentationTimeUs < targetTimeUs)
        {
            return false;
        }
        frameDecoded = true;
        return true;
    }

    /**
     * Marks the decoder released and wakes the requestFrame loop before freeing the codec, surface
     * and extractor; synchronized because background threads and callers may both call it.
     */
    @Override
    public synchronized void release()
    {
        released = true;
        stopDecoding();
        super.release();
    }

    /**
     * Latches the newest frame into the texture; while seeking, it also wakes the wait on
     * textureLock in seekAsync.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        if (released) return;

        try
        {
            surfaceTexture.updateTexImage();
            if (seeking)
            {
                synchronized (textureLock)
                {
                    textureLock.notifyAll();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void seekAndDecode(long timestamp)
    {
        super.seekTo(timestamp);

        int retryCount = 0;

        try
        {
            // After seekTo, currentTime equals the target, so steps run here only while it is 0,
            // up to 10, until a frame with a non-zero time arrives.
            while (getCurrentTime() == 0 && retryCount++ < 10)
            {
                decodeStep();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forward targets are reached by decoding, seeking first only when more than 2 s ahead;
     * backward targets seek at most once per 200 ms, and requests inside that window are ignored.
     */
    public void scrubTo(long timestamp)
    {
        try
        {
            if (getCurrentTime() < timestamp)
            {
                // For example, at 1_000_000 µs a target of 4_000_000 is 3 s ahead and seeks, while
                // 2_500_000 is 1.5 s ahead and only decodes.
                if (Math.abs(getCurrentTime() - timestamp) > 2_000_000)
                {
                    seekTo(timestamp);
                }
                // At most 4 steps per call, since --num starts from 5, so a far target is reached
                // over several calls.
                int num = 5;
                while (--num > 0 && getCurrentTime() < timestamp) decodeStep();
            } else
            {
                long now = System.currentTimeMillis();
                if (now - lastSeekMillis > 200)
                {
                    lastSeekMillis = now;
                    seekTo(timestamp);
                    int num = 5;
                    while (--num > 0 && !decodeStep()) ;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears decoding, then notifies under frameLock so a requestFrame loop blocked in wait wakes,
     * sees the flag and exits.
     */
    public void stopDecoding()
    {
        decoding = false;

        synchronized (frameLock)
        {
            frameLock.notifyAll();
        }
    }

    /**
     * Wakes a waiting requestFrame loop to decode the next frame; a notify sent while no loop is
     * waiting has no effect.
     */
    public void notifyNextFrame()
    {
        synchronized (frameLock)
        {
            frameLock.notifyAll();
        }
    }
}
