/*
 * Renders a list of video segments into an encoded file. It steps each segment's decoder by hand
 * and draws every frame on the GL view's thread, adding filters, optional transitions and an
 * optional view overlay before handing the frame to a video encoder, and it writes mixed audio in
 * step with the video. An export call first creates the muxer and encoders, then sets up an EGL
 * surface on the encoder input on the GL thread. It then prepares segments by seeking their
 * decoders and loops over decoding frames; each rendered frame reaches onFrameRendered, which
 * composes it and submits it. At the end the muxer is paused, playback restarted and the GL
 * objects released. setAudioMixer and setContainer take effect only if called before an export
 * starts.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;
import android.widget.FrameLayout;

import com.prilaren.pluggingartifacts.bean.FilterBean;
import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.pluggingartifacts.util.DebugLog;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.pluggingartifacts.video.encode.AudioEncoder;
import com.prilaren.pluggingartifacts.video.encode.VideoEncoder;
import com.prilaren.pluggingartifacts.video.filter.EglSurface;
import com.prilaren.pluggingartifacts.video.filter.FrameDrawer;
import com.prilaren.pluggingartifacts.video.filter.GlUtils;
import com.prilaren.pluggingartifacts.video.muxer.MuxerWriter;
import com.prilaren.xefx.jni.AudioMixer;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VideoExporter implements SegmentRenderer.RenderListener {
    public interface TimeListener {
        void onTimeUpdate(long pts);
    }

    private VideoPlayer playbackController;
    private SegmentRenderer currentRenderer, nextRenderer;
    private List<VideoSegment> segments;
    private int width, height;
    private MuxerWriter muxer;
    private EglSurface eglSurface;
    private AudioMixer audioMixer;
    private TimeListener listener;
    private SimpleGLSurfaceView glView;
    private FrameLayout container;
    private FrameDrawer frameDrawer;
    /**
     * Set by cancel and polled by both export loops, which may run on another thread.
     */
    private volatile boolean cancelled;
    private SurfaceTexture inputTexture;
    private int textureId = -1;
    private Surface inputSurface;
    private float[] transformMatrix = new float[16];
    /**
     * True only while the transition export loop is inside the current segment's transition
     * window; onFrameRendered blends in nextRenderer only then.
     */
    private boolean transitioning = false;

    public VideoExporter(VideoPlayer playbackController, TimeListener playbackListener) {
        this.playbackController = playbackController;
        listener = playbackListener;
        glView = playbackController.getView();
        segments = playbackController.getSegments();

        // 重置所有片段的 exportPrepare 状态
        if (segments != null && segments.size() > 0) {
            // Clears the per-segment flag so prepareSegment seeks every segment again during this
            // export.
            for (VideoSegment segment : segments) {
                segment.exportPrepare = false;
            }
        }
    }

    /**
     * Segment time of the last composed frame. A frame whose time is not greater is dropped, so
     * presentation times sent to the encoder keep increasing.
     */
    private long lastFrameTime = -1L;

    /**
     * Called after a renderer has drawn a frame. It builds the output from currentRenderer's
     * texture, whichever renderer triggered the call, applies the filter for the current time,
     * blends in nextRenderer's frame during a transition, draws the optional overlay and submits
     * the result to the encoder surface.
     */
    @Override
    public void onFrameRendered(SegmentRenderer wrapper) {
        if (playbackController == null)
            return;

        // The duplicate check uses the time of the renderer that sent the notice, so during a
        // transition a frame from either renderer can produce a new output frame.
        long frameTime = playbackController.toSegmentTime(wrapper.getCurrentSegment(), wrapper.frameTime);
        if (frameTime <= lastFrameTime) {
            // 不进行多次同一帧渲染
            return;
        }
        // 进行左右两个渲染器的合并渲染
        if (currentRenderer == null) {
            return;
        }
        lastFrameTime = frameTime;
        int fbId = currentRenderer.frameTextureId;
        if (fbId == -1) {
            DebugLog.log("left format texture 无效");
            return;
        }
        try {
            // The encoder's EGL surface must be current before any drawing below; if that fails,
            // the frame is dropped.
            eglSurface.makeCurrent();
        } catch (Exception e) {
            return;
        }

        if (playbackController == null || currentRenderer == null) {
            return;
        }

        // Time in seconds used to look up filters and transitions: the converted frame time minus
        // this segment's begin offset from the first segment, divided by 1e6. For example,
        // 5,500,000 minus 4,000,000 gives 1.5.
        float frameTimeS = (playbackController.toSegmentTime(currentRenderer.getCurrentSegment(), currentRenderer.frameTime) -
                (currentRenderer.getCurrentSegment().segBeginTime - segments.get(0).segBeginTime)) / 1000.0f / 1000.0f;

        // 滤镜
        FilterBean filterBean = playbackController.findFilter(currentRenderer.getCurrentSegment(), frameTimeS);
        if (filterBean != null) {
            // The filter chain is shared with the next renderer's frame, so the chain is selected
            // and its time set right before each render; setTime receives the time elapsed since
            // the filter began.
            playbackController.effectRenderer.selectFilter(filterBean.name);
            playbackController.effectRenderer.currentFilterChain.setTime(frameTimeS - filterBean.beginTime);
            fbId = playbackController.effectRenderer.currentFilterChain.renderToTexture(fbId);
        }

        if (transitioning && nextRenderer != null && nextRenderer.frameTextureId > 0
                && nextRenderer.getCurrentSegment() != null) {
            // 转场
            int nextFbId = nextRenderer.frameTextureId;
            float nextFrameTimeS = (playbackController.toSegmentTime(nextRenderer.getCurrentSegment(), nextRenderer.frameTime) -
                    (nextRenderer.getCurrentSegment().segBeginTime - segments.get(0).segBeginTime)) / 1000.0f / 1000.0f;
            filterBean = playbackController.findFilter(nextRenderer.getCurrentSegment(), nextFrameTimeS);
            if (filterBean != null) {
                playbackController.effectRenderer.selectFilter(filterBean.name);
                if (playbackController.effectRenderer.currentFilterChain == null) {
                    return;
                }
                playbackController.effectRenderer.currentFilterChain.setTime(nextFrameTimeS - filterBean.beginTime);
                nextFbId = playbackController.effectRenderer.currentFilterChain.renderToTexture(nextFbId);
            }


            playbackController.effectRenderer.selectTransition(currentRenderer.getCurrentSegment().transitionName);
            if (playbackController.effectRenderer.currentTransition != null) {
                float segmentDurationS = currentRenderer.getCurrentSegment().duration / 1000.0f / 1000.0f;
                // Progress is the seconds past the segment's duration divided by
                // transitionDuration, which is in seconds. For example, a duration of 3,000,000, a
                // frameTimeS of 3.25 and a transitionDuration of 1.0 give 0.25.
                playbackController.effectRenderer.currentTransition.setProgress((frameTimeS - segmentDurationS) / ((float) currentRenderer.getCurrentSegment().transitionDuration));
                // Blends the current and next textures, and the result replaces fbId.
                fbId = playbackController.effectRenderer.currentTransition.renderTexture(fbId, nextFbId);
            }
        }

        // Clears the encoder surface to transparent black so nothing from the previous frame shows
        // through.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The controller's filterChain draws the composed texture into the encoder surface made
        // current above.
        playbackController.filterChain.draw(null, null, fbId);

        // Overlay: the container view is painted with a Canvas into inputSurface, latched into its
        // OES texture and drawn over the video frame.
        if (frameDrawer != null && inputTexture != null && inputSurface != null) {
            // 再画入容器视图
            Canvas canvas = inputSurface.lockCanvas(null);
            // 避免因复用而脏数据
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Maps view coordinates to the output size; for example, a 540x960 container exported
            // at 1080x1920 is scaled by 2 on each axis.
            canvas.scale(1.0f * width / container.getWidth(), 1.0f * height / container.getHeight());
            container.draw(canvas);
            inputSurface.unlockCanvasAndPost(canvas);
            // Latches the canvas content so frameDrawer can sample it through textureId with the
            // matching transform.
            inputTexture.updateTexImage();
            inputTexture.getTransformMatrix(transformMatrix);
            frameDrawer.draw(transformMatrix, textureId);
        }

        if (eglSurface != null && muxer != null && muxer.videoEncoder != null) {
            // The microsecond frame time times 1000 gives nanoseconds. The presentation time is
            // set before swapBuffers hands the frame to the encoder.
            eglSurface.setPresentationTime(frameTime * 1000);
            muxer.videoEncoder.notifyInput();
            eglSurface.swapBuffers();
        }
    }

    /**
     * Runs on the GL thread, queued by createMuxer. It wraps the encoder's input surface in an EGL
     * surface that shares the view's GL core and, when a container is set, creates the overlay
     * texture, its Surface and a drawer. Both failure paths release the EGL surface and leave
     * eglSurface null, and the latch is counted down in every case so the waiting caller resumes.
     */
    private void initGlResources(CountDownLatch latch) {
        try {
            eglSurface = new EglSurface(glView.getGLCore(), muxer.videoEncoder.getInputSurface(), false);
        } catch (Exception e) {
            e.printStackTrace();
            releaseEgl();
        }

        try {
            eglSurface.makeCurrent();
            if (container != null) {
                textureId = GlUtils.createOesTexture();
                inputTexture = new SurfaceTexture(textureId);
                inputTexture.setDefaultBufferSize(width, height);
                inputSurface = new Surface(inputTexture);

                frameDrawer = new FrameDrawer(true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseEgl();
        }
        latch.countDown();
    }

    /**
     * Returns false when the muxer, an encoder or the EGL surface cannot be created, after
     * dropping the muxer it made.
     */
    private boolean createMuxer(String exportPath) {
        try {
            muxer = new MuxerWriter(exportPath);
            VideoEncoder videoEncoder = new VideoEncoder(muxer, width, height, 24);
            // The encoder may change the requested size, and the exporter uses the encoder's
            // values from here on, including for the viewport and overlay scaling.
            width = videoEncoder.width;
            height = videoEncoder.height;
            muxer.setVideoEncoder(videoEncoder);
            // An audio encoder is added only when a mixer was set before this call.
            if (audioMixer != null) {
                muxer.setAudioEncoder(new AudioEncoder(muxer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (muxer == null) {
                ToastUtil.show("create Muxer failed");
            } else {
                ToastUtil.show("create video encoder failed");
                muxer.pause(false);
                muxer = null;
            }
            return false;
        }

        CountDownLatch latch = new CountDownLatch(1);
        glView.queueEvent(() -> initGlResources(latch));
        try {
            // Waits at most one second for initGlResources; a timeout ends up treated as a failure
            // if eglSurface is still null at the check below.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (eglSurface == null) {
            ToastUtil.show("create EGLSurface failed");
            if (muxer != null)
                muxer.pause(false);
            muxer = null;
            return false;
        }
        return true;
    }

    /**
     * Binds the segment to the renderer and, once per export, seeks its decoder to srcBeginTime
     * and decodes until the decoder time reaches that point. Returns false for a failed bind, a
     * null segment or source, or a decode error; a segment already prepared is only rebound.
     */
    private boolean prepareSegment(VideoSegment curSegment, SegmentRenderer renderer) {
        if (renderer == null) {
            return false;
        }
        if (!renderer.bindSegment(curSegment)) {
            return false;
        }
        if (curSegment != null && curSegment.dataSource != null) {
            if (!curSegment.exportPrepare) {
                curSegment.dataSource.seekTo(curSegment.srcBeginTime);
                curSegment.dataSource.decodeNextFrame();

                // The decoder time after the seek can still be before srcBeginTime, so packets are
                // decoded until the start is reached.
                while (curSegment.dataSource.getCurrentTime() < curSegment.srcBeginTime) {
                    try {
                        curSegment.dataSource.decodeNextPacket(curSegment.srcBeginTime);
                    } catch (Exception e) {
                        return false;
                    }
                }
                curSegment.exportPrepare = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Queues renderFrame on the GL thread and blocks the export thread until it has run, so each
     * frame is drawn before the next decode step; the wait has no timeout.
     */
    private void renderOnGlThread(SegmentRenderer component) {
        CountDownLatch latch = new CountDownLatch(1);
        glView.queueEvent(() -> renderAndCountDown(component, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void renderAndCountDown(SegmentRenderer component, CountDownLatch latch) {
        component.renderFrame();
        latch.countDown();
    }

    private int[] scratchIds = new int[4];

    private void releaseEgl() {
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
    }

    /**
     * Frees the overlay objects. The exporters queue this on the GL thread, because deleting a GL
     * texture needs that thread's current context.
     */
    private void releaseOverlay() {
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (inputTexture != null) {
            inputTexture.release();
            inputTexture = null;
        }
        if (textureId != -1) {
            scratchIds[0] = textureId;
            GLES20.glDeleteTextures(1, scratchIds, 0);
            textureId = -1;
        }
        frameDrawer = null;
    }

    /**
     * Exports with transitions. Two renderers take turns: the current one plays segment i while
     * the other is already prepared with segment i+1, and they swap after each segment. Returns
     * false when any preparation or decode step fails.
     */
    public boolean exportWithTransitions(String exportPath, int width, int height) {
        this.width = width;
        this.height = height;

        if (!createMuxer(exportPath)) {
            return false;
        }

        if (muxer == null) {
            return false;
        }

        muxer.stop(false);
        playbackController.startPlayback(width, height, this);
        boolean error = false;
        int audioSamples = 0;
        if (audioMixer != null) {
            audioMixer.prepare(0);
        }

        currentRenderer = playbackController.playerA;
        nextRenderer = playbackController.playerB;
        if (!prepareSegment(segments.get(0), currentRenderer)) {
            error = true;
        }
        for (int curIndex = 0; !error && !cancelled && curIndex < segments.size(); curIndex++) {
            VideoSegment curSegment = segments.get(curIndex);
            if (curSegment == null) {
                continue;
            }
            if (curIndex != 0) {
                // 第一个片段已在循环前准备过
                if (!prepareSegment(curSegment, currentRenderer)) {
                    error = true;
                    break;
                }
            }

            VideoSegment nextSegment = null;
            if (curIndex < segments.size() - 1) {
                nextSegment = segments.get(curIndex + 1);
                if (!prepareSegment(nextSegment, nextRenderer)) {
                    error = true;
                    break;
                }
            } else {
                // On the last segment there is no next renderer, so no transition can start.
                nextRenderer = null;
            }

            // transitionDuration is in seconds and is converted to microseconds here. Each segment
            // except the last is decoded past its end by that amount so the transition has frames.
            // Example: srcBeginTime 2,000,000, duration 5,000,000 and a 0.5 s transition decode up
            // to 7,500,000, and the transition starts at 7,000,000.
            long transitionDuration = curIndex == segments.size() - 1 ? 0 : Math.round(curSegment.transitionDuration * 1e6d);
            long playbackDuration = curSegment.srcBeginTime + curSegment.duration + transitionDuration;
            long segmentEndPts = curSegment.srcBeginTime + curSegment.duration;

            VideoFrameDecoder decoder = curSegment.dataSource;
            while (!cancelled && decoder.getCurrentTime() < (playbackDuration) && !decoder.isEndOfStream()) {
                transitioning = false;
                SegmentRenderer component = currentRenderer;
                if (component == null || component.getCurrentSegment() == null) {
                    break;
                }
                long mediaTime = playbackController.toSegmentTime(curSegment, decoder.getCurrentTime());
                // 是否开始转场 -- 在分段时长之后的 transitionDuration 内转场
                // 仅在当前的到达其分段时长之后才有可能转场
                if (decoder.getCurrentTime() >= segmentEndPts && nextSegment != null && component.getCurrentSegment().transitionDuration > 0) {
                    transitioning = true;
                    long nextSegTime = playbackController.toSegmentTime(nextSegment, nextSegment.dataSource.getCurrentTime());
                    // During a transition the renderer that lags in segment time is the one
                    // rendered and advanced, so both decoders move forward together; the reported
                    // time is the smaller of the two.
                    if (nextSegTime < mediaTime) {
                        mediaTime = nextSegTime;
                        component = nextRenderer;
                    }
                }
                listener.onTimeUpdate(mediaTime);

                // sync audio timestamp to video
                if (audioMixer != null) {
                    // Audio is written until it catches up with the video time. Every 4 bytes of
                    // mixer output count as one sample at 44100 Hz; for example, 4410 samples give
                    // 4410*1000000/44100 = 100000 µs.
                    long audioTimestamp = audioSamples * 1000000L / 44100;
                    while (!cancelled && audioTimestamp <= mediaTime) {
                        byte[] data = audioMixer.readNextFrame(audioTimestamp);
                        // Null or empty data ends this catch-up, and audio resumes on the next
                        // video step.
                        if (data != null && data.length > 0) {
                            audioSamples += data.length / 4;
                            try {
                                muxer.getAudioEncoder().encodeFrame(data, data.length, audioTimestamp);
                            } catch (IllegalStateException e) {

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                        audioTimestamp = audioSamples * 1000000L / 44100;
                    }
                }

                // Draws the chosen renderer's latched frame on the GL thread, which can reach
                // onFrameRendered through the render listener, and then advances that renderer's
                // decoder by one frame. A failed decode or a missing effect renderer ends the
                // export with an error.
                renderOnGlThread(component);
                VideoSegment curSeg = component.getCurrentSegment();
                boolean endOfStream = !(curSeg != null && curSeg.dataSource != null && curSeg.dataSource.decodeNextFrame());
                if (endOfStream || playbackController.effectRenderer == null) {
                    Log.e("MediaExport", "decodeNextFrame: error");
                    error = true;
                    break;
                }
            }
            // Swaps the renderers so the one already prepared with the next segment becomes
            // current and the other becomes free for the segment after that.
            SegmentRenderer temp = currentRenderer;
            currentRenderer = nextRenderer;
            nextRenderer = temp;
        }

        if (muxer != null) {
            // Tells the muxer whether the export ended through cancel or an error before it is
            // paused below.
            muxer.stopped = cancelled || error;
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (muxer != null) {
            muxer.pause(true);
            muxer = null;
        }

        playbackController.restart();

        releaseEgl();
        glView.queueEvent(this::releaseOverlay);
        Log.e("MediaExport", "runExport: 3333");
        return !error;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Sets the flag the export loops poll and marks the current muxer stopped. The local copy
     * covers the export thread clearing muxer between the null check and the write.
     */
    public void cancel() {
        cancelled = true;
        MuxerWriter currentMuxer = muxer;
        if (currentMuxer != null) {
            currentMuxer.stopped = true;
        }
    }

    public void setAudioMixer(AudioMixer audioMixer) {
        this.audioMixer = audioMixer;
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    /**
     * Exports the segments one after another using only playerA, with no transitions and no next
     * renderer.
     */
    public boolean exportSequential(String exportPath, int width, int height) {
        this.width = width;
        this.height = height;

        if (!createMuxer(exportPath)) {
            return false;
        }

        if (muxer == null) {
            return false;
        }

        playbackController.startPlayback(width, height, this);
        boolean error = false;
        int audioSamples = 0;
        muxer.stop(false);
        if (audioMixer != null) {
            audioMixer.prepare(0);
        }

        currentRenderer = playbackController.playerA;
        if (!prepareSegment(segments.get(0), currentRenderer)) {
            error = true;
        }
        for (int curIndex = 0; !error && !cancelled && curIndex < segments.size(); curIndex++) {
            VideoSegment curSegment = segments.get(curIndex);

            if (curIndex != 0) {
                // 第一个片段已在循环前准备过
                if (!prepareSegment(curSegment, currentRenderer)) {
                    error = true;
                    break;
                }
            }

            // Unlike the transition export there is no tail here, so decoding ends at the
            // segment's own end.
            long playbackDuration = curSegment.srcBeginTime + curSegment.duration;

            VideoFrameDecoder decoder = curSegment.dataSource;
            while (!cancelled && decoder.getCurrentTime() < (playbackDuration) && !decoder.isEndOfStream()) {
                transitioning = false;
                SegmentRenderer component = currentRenderer;
                long mediaTime = playbackController.toSegmentTime(curSegment, decoder.getCurrentTime());
                listener.onTimeUpdate(mediaTime);

                if (audioMixer != null) {
                    long audioTimestamp = audioSamples * 1000000L / 44100;
                    while (!cancelled && audioTimestamp <= mediaTime) {
                        byte[] data = audioMixer.readNextFrame(audioTimestamp);
                        if (data != null && data.length > 0) {
                            audioSamples += data.length / 4;
                            try {
                                muxer.getAudioEncoder().encodeFrame(data, data.length, audioTimestamp);
                            } catch (IllegalStateException e) {

                            }
                        } else {
                            break;
                        }
                        audioTimestamp = audioSamples * 1000000L / 44100;
                        DebugLog.log("audioMixer " + audioTimestamp + " localTime: " + mediaTime);
                    }
                }

                renderOnGlThread(component);
                VideoSegment curSeg = component.getCurrentSegment();
                boolean endOfStream = !(curSeg != null && curSeg.dataSource != null && curSeg.dataSource.decodeNextFrame());
                if (endOfStream || playbackController.effectRenderer == null) {
                    error = true;
                    break;
                }
            }
        }

        muxer.stopped = cancelled || error;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        muxer.pause(true);
        muxer = null;

        playbackController.restart();

        releaseEgl();
        glView.queueEvent(this::releaseOverlay);
        Log.e("MediaExport", "runExport: 3333");
        return !error;
    }
}
