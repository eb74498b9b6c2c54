/*
 * Plays a video file by decoding its video track into a GL texture shown in a VideoSurfaceView
 * and, when the file reports audio, writing decoded PCM to an AudioTrack. A play loop publishes a
 * wall-clock target time under a shared lock and wakes a background sync task. That task seeks or
 * steps the video decoder until its current frame is within one frame interval of the target. New
 * decoder frames trigger onFrameAvailable, which asks the view to redraw, and onDrawFrame renders
 * the texture through an offscreen frame buffer to the screen. The GL context callback waits for
 * the constructor to finish, binds the decoder to a new texture and starts syncing; release stops
 * syncing and frees decoders, GL objects and audio.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.pluggingartifacts.video.TrackType;
import com.prilaren.pluggingartifacts.video.decoder.TrackDecoder;
import com.prilaren.pluggingartifacts.video.filter.EffectRenderer;
import com.prilaren.pluggingartifacts.video.filter.FrameBuffer;
import com.prilaren.pluggingartifacts.video.filter.GlUtils;
import com.prilaren.pluggingartifacts.video.filter.TextureDrawer;
import com.prilaren.pluggingartifacts.video.filter.TextureRenderer;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * this control class was designed to involve SurfaceView
 */
public class VideoPlayerController implements SurfaceTexture.OnFrameAvailableListener,
        TrackDecoder.DecodeCallback,
        VideoSurfaceView.VideoRenderer {
    private static final String TAG = "VideoPlayerController";

    // video
    private long durationUs = 0;
    /**
     * Set true only at the end of the constructor; onContextCreated polls it because the renderer
     * is registered with the view before the decoder and sizes exist.
     */
    private volatile boolean constructed;
    private int textureId = -1;
    private int videoWidth;
    private int videoHeight;
    /**
     * Microseconds per frame, used as the sync tolerance; for example 30 fps gives 1000000 / 30 =
     * 33333.
     */
    private long frameIntervalUs;
    /**
     * Refilled from SurfaceTexture.getTransformMatrix on every updateTexture.
     */
    private float[] textureMatrix = new float[16];  // MediaCodec use it to transform the source texture;
    private float[] mvpMatrix = new float[16];      // use it to transform the final texture;

    private TextureRenderer screenRenderer;
    private TextureDrawer textureDrawer;
    private FrameBuffer offscreenSurface;
    private VideoSurfaceView surfaceView;

    // decode condition
    private final Object lock = new Object();
    /**
     * The play loop sets this to 2 on every tick; the sync task compares it with lastPlayState and
     * forces a seek on the first tick after a change.
     */
    private volatile int playState = 0;
    /**
     * Time in microseconds the video should show; starts at -1, which the sync task clamps up to
     * the decoder's first frame time.
     */
    private volatile long targetTimeUs = -1;
    /**
     * A negative value stops the sync task from stepping forward; the play loop always resets it
     * to 0.
     */
    private volatile long audioOffset = 0;
    /**
     * Read and written only by the sync task, inside the lock.
     */
    private int lastPlayState = 0;

    /**
     * Cleared by pause, stopSync or reaching the end; both play threads exit when it turns false.
     */
    private volatile boolean playing = false;
    private PlaybackCallback callback;

    /**
     * False while a play loop thread is running, so play cannot start a second one.
     */
    private volatile boolean ready = true;
    private volatile String fileName = "original.png";
    private float speed = 1.0F;

    // audio
    private CountDownLatch seekLatch;
    private AudioTrack audioTrack;

    // decoders
    private TrackDecoder videoDecoder;
    private TrackDecoder audioDecoder;

    /**
     * Runs until running is cleared: sleeps until notified, then steps or seeks the video decoder
     * until its frame matches the clamped target, and finally releases stopSync through
     * finishLatch.
     */
    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            long currentPts;
            long lowerFrameUs;
            long upperFrameUs;
            long audioOffsetSync;
            long targetTime;
            int stateChanged;

            // Seek to 0 and decode until a frame comes out, so a first frame is on screen before
            // any target is published.
            if (videoDecoder != null) videoDecoder.seek(0);
            waitDecoderReady();

            while (running) {
                synchronized (lock) {
                    try {
                        // Rechecking running inside the lock keeps a stop that lands before the
                        // wait from leaving this thread blocked.
                        if (running) lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                currentPts = videoDecoder.getCurrentTimeUs();
                lowerFrameUs = videoDecoder.getLowerFrameUs();
                upperFrameUs = videoDecoder.getUpperFrameUs();

                synchronized (lock) {
                    // Clamps the target into [first frame, duration]; the initial -1 becomes the
                    // first frame time.
                    targetTime = Math.min(durationUs,
                            Math.max(videoDecoder.getFirstFrameUs(),
                                    targetTimeUs));
                    audioOffsetSync = audioOffset;
                    stateChanged = playState != lastPlayState ? 1 : 0;
                    lastPlayState = playState;
                }
                // Works until within one frame; at 25 fps (40000 µs) a target of 1000000 with the
                // frame at 950000 differs by 50000, so it keeps going.
                while (running && Math.abs(targetTime - currentPts) >= frameIntervalUs) {
                    if (videoDecoder != null) {
                        // Seek when the target lies below the decoder's lower frame, the play
                        // state just changed, or the target is past the upper frame while that
                        // frame is more than 160000 µs ahead; otherwise step forward frame by
                        // frame.
                        if ((targetTime < lowerFrameUs || stateChanged != 0)
                                || (targetTime > upperFrameUs
                                && upperFrameUs - currentPts > 160000L)) {
                            videoDecoder.seek(targetTime);
                            waitDecoderReady();
                        } else if (targetTime > currentPts) {
                            if (audioOffsetSync < 0) break;
                            try {
                                // A failed step is ignored; the loop re-reads the decoder position
                                // below.
                                videoDecoder.decodeNextFrame();
                            } catch (IllegalStateException e) {
                            }
                        } else if (currentPts != lowerFrameUs) {
                            videoDecoder.seek(targetTime);
                            waitDecoderReady();
                        }
                    } else break;

                    // Positions and target are re-read after every action so each pass acts on
                    // fresh values.
                    currentPts = videoDecoder.getCurrentTimeUs();
                    lowerFrameUs = videoDecoder.getLowerFrameUs();
                    upperFrameUs = videoDecoder.getUpperFrameUs();

                    synchronized (lock) {
                        targetTime = Math.min(durationUs,
                                Math.max(videoDecoder.getFirstFrameUs(),
                                        targetTimeUs));
                        audioOffsetSync = audioOffset;
                        stateChanged = playState != lastPlayState ? 1 : 0;
                        lastPlayState = playState;
                    }
                }
            }
            // Lets stopSync return without its one-second timeout.
            finishLatch.countDown();
        }
    };

    private volatile CountDownLatch finishLatch;
    private volatile boolean running;

    private long startTimeUs = 0L;

    /**
     * Builds both decoders and the AudioTrack and derives display size, frame interval and
     * duration; a missing rotation entry makes Integer.parseInt throw, failing construction.
     */
    public VideoPlayerController(String filePath, VideoSurfaceView surfaceView, boolean useHardDecoder)
            throws Exception {
        // init video
        this.surfaceView = surfaceView;

        Log.e(TAG, "onGLSurfaceCreated: 2");
        // Registered before the fields below exist, which is why onContextCreated waits for
        // constructed.
        this.surfaceView.setRenderer(this);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        videoDecoder = new TrackDecoder(TrackType.VIDEO, filePath, useHardDecoder);
        videoDecoder.setCallback(this);

        // init audio
        String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        if (hasAudio != null) {
            audioDecoder = new TrackDecoder(TrackType.AUDIO, filePath, false);
            audioDecoder.setCallback(this);
            audioDecoder.start();

            MediaFormat audioFormat = audioDecoder.getFormat();
            int sampleRateInHz = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int audioChannel = channelCount == 1 ?
                    AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // A channel mask from the track format takes precedence over the mono/stereo choice
            // from the channel count.
            int channelConfig = audioFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)
                    ? audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK) : audioChannel;
            int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
            // The PCM encoding key is read only on API 24+; otherwise 16-bit PCM is assumed.
            if (Build.VERSION.SDK_INT >= 24 && audioFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                pcmEncoding = audioFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
            }
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, pcmEncoding);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                    channelConfig, pcmEncoding, minBufferSize, AudioTrack.MODE_STREAM);
        }
        retriever.release();

        MediaFormat videoFormat = videoDecoder.getFormat();
        int inWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        int inHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // A 90 or 270 degree rotation swaps the sides: 1920x1080 with rotation 90 displays as
        // 1080x1920.
        videoWidth = rotation % 180 == 0 ? inWidth : inHeight;
        videoHeight = rotation % 180 == 0 ? inHeight : inWidth;

        int frameRate = videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ?
                videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 24;
        // Without a frame-rate key 24 fps is used, giving 1000000 / 24 = 41666 µs.
        frameIntervalUs = 1000000L / (frameRate);

        // Upper bound for the sync task's target clamp.
        durationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);

        // Starts as identity; getMatrix hands out this same array, so edits to it change the next
        // screen draw.
        Matrix.setIdentityM(mvpMatrix, 0);
        Log.e(TAG, "onGLSurfaceCreated: 3");
        constructed = true;
    }

    /**
     * Only clears the flag; both play threads see it and exit, and the play loop then sets ready
     * again.
     */
    public void pause() {
        playing = false;
    }

    // callback
    public void drawFrame(int textureId, int outputWidth, int outputHeight) {
        Log.e("videopaly", "draw:");
        try {
            // Nothing is drawn until onContextCreated has created the GL objects.
            if (offscreenSurface != null) {
                offscreenSurface.setSize(videoWidth, videoHeight);
                GLES20.glViewport(0, 0, videoWidth, videoHeight);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                textureDrawer.draw(textureMatrix, GlUtils.IDENTITY_MATRIX, textureId);
                offscreenSurface.restoreFrameBuffer();

                GLES20.glViewport(0, 0, outputWidth, outputHeight);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                screenRenderer.draw(null, mvpMatrix, offscreenSurface.getTexture());
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Start and end are in microseconds, on the same scale as targetTimeUs.
     */
    public void play(final long start, final long end) {
        if (!ready || playing) return;
        // Waits for the previous audio thread to stop the track before a new run starts.
        if (seekLatch != null) {
            try {
                seekLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ready = false;
        playing = true;

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Wall-clock origin in microseconds; elapsed time is always measured from here.
                long timeOffsetUs = System.currentTimeMillis() * 1000;
                long targetTimeUs = 0;
                while (playing) {
                    synchronized (lock) {
                        playState = 2;
                        // Each tick publishes start plus elapsed time and wakes the sync task.
                        VideoPlayerController.this.targetTimeUs = start + targetTimeUs;
                        audioOffset = 0;
                        lock.notifyAll();
                    }
                    // The end check sits inside the callback branch, so with no callback the loop
                    // runs until playing is cleared.
                    if (callback != null) {
                        callback.onProgress(VideoPlayerController.this.targetTimeUs);
                        if (VideoPlayerController.this.targetTimeUs >= end) {
                            Log.e("play", "targetTime: " + VideoPlayerController.this.targetTimeUs);
                            playing = false;
                            callback.onFinished();
                            break;
                        }
                    }
                    // Sleeps until the next frame boundary: at 40000 µs per frame and 0 elapsed it
                    // sleeps about 40 ms; when behind, the value is not positive and it does not
                    // sleep.
                    long sleepTimeMill = (timeOffsetUs + targetTimeUs + frameIntervalUs) / 1000
                            - System.currentTimeMillis();
                    if (sleepTimeMill > 0) {
                        try {
                            Thread.sleep(sleepTimeMill);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Elapsed time is re-read from the clock, so late ticks do not add up to
                    // drift.
                    targetTimeUs = System.currentTimeMillis() * 1000 - timeOffsetUs;
                }
                // Allows the next play call.
                ready = true;
            }
        });

        // play audio to mirror video
        if (audioDecoder != null && audioTrack != null) {
            try {
                audioTrack.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioDecoder.seek(start);

            // Created before the thread starts, so a following play waits for this run.
            seekLatch = new CountDownLatch(1);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        long timeOffsetUs = System.currentTimeMillis() * 1000L;
                        long targetTimeUs = 0;
                        while (playing && audioDecoder != null) {
                            try {
                                audioDecoder.pumpFrames();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            targetTimeUs = System.currentTimeMillis() * 1000L - timeOffsetUs;
                        }
                        // Stops the track only if it was initialized and is not already stopped.
                        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED
                                && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                            try {
                                audioTrack.stop();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        seekLatch.countDown();
                    } catch (Exception e) {
                        // Counted down on the error path too, so play never waits forever.
                        seekLatch.countDown();
                    }
                }
            });
        }
    }

    /**
     * Latches the newest decoder image, then draws at the view's current size.
     */
    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        updateTexture(surfaceTexture);
        drawFrame(textureId, surfaceView.getWidth(), surfaceView.getHeight());
    }

    @Override
    public void onContextCreated(EffectRenderer effectRenderer) {
        // Later context callbacks are ignored once the GL objects exist.
        if (screenRenderer != null) return;

        screenRenderer = new TextureRenderer();
        textureDrawer = new TextureDrawer();
        offscreenSurface = new FrameBuffer();
        textureId = GlUtils.createTexture();
        try {
            while (!constructed) Thread.sleep(10);
            // Only when the decoder binds to the new texture is a first frame requested and
            // syncing started; any exception here shows a toast instead.
            if (videoDecoder.initWithTexture(textureId, this)) {
                surfaceView.requestFrame(videoDecoder.getSurfaceTexture());
                startSync();
            }
        } catch (Exception e) {
            ToastUtil.show("Can't find a decoder for this video");
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    // decoder callback
    @Override
    public boolean onOutputBuffer(TrackDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        long currentTimeUs = decoder.getCurrentTimeUs();
        if (decoder == audioDecoder) {
            // Audio output is dropped when syncing is stopped or there is no track.
            if (!running || audioTrack == null) return false;
            byte[] dstBuffer = new byte[bufferInfo.size];
            buffer.get(dstBuffer);
            audioTrack.write(dstBuffer, 0, dstBuffer.length);

            return false;
        } else {
            // control the playing speed of videoPlayer
            return !playing || Math.abs(targetTimeUs - currentTimeUs) < frameIntervalUs * 2;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        surfaceView.requestFrame(surfaceTexture);
    }

    /**
     * A null texture is skipped and runtime errors while latching are ignored, leaving the
     * previous matrix.
     */
    public void updateTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) return;
        try {
            surfaceTexture.updateTexImage();        // draw texImage to texture
            surfaceTexture.getTransformMatrix(textureMatrix);
        } catch (RuntimeException e) {
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Decodes until the decoder reports a frame; an exception, including a null decoder, ends the
     * wait.
     */
    public void waitDecoderReady() {
        try {
            while (!videoDecoder.decodeNextFrame());
        } catch (IllegalStateException | NullPointerException e) {
        }
    }

    public void startSync() {
        // A fresh latch is made before the task starts, so stopSync waits on this run.
        finishLatch = new CountDownLatch(1);
        running = true;
        ThreadUtil.runInBackground(syncTask);
    }

    /**
     * Clears running under the lock and notifies so a waiting sync task wakes and exits, then
     * waits at most one second for it.
     */
    public void stopSync() {
        playing = false;
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
        if (finishLatch != null) {
            try {
                finishLatch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        // Syncing is stopped first so the task is done with the video decoder before it is
        // released.
        stopSync();
        videoDecoder.release();
        videoDecoder = null;
        if (offscreenSurface != null) {
            offscreenSurface.release();
            offscreenSurface = null;
        }
        if (screenRenderer != null) {
            screenRenderer.release();
            screenRenderer = null;
        }
        if (textureDrawer != null) {
            textureDrawer.release();
            textureDrawer = null;
        }
        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;

            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Both methods are called from the play loop's background thread: onProgress once per tick
     * with the target time in microseconds, onFinished once when it reaches end.
     */
    public interface PlaybackCallback {
        void onProgress(long current);
        void onFinished();
    }

    public TrackDecoder getVideoDecoder() {
        return videoDecoder;
    }

    public float[] getMatrix() {
        return mvpMatrix;
    }
}
