/*
 * Plays a list of video segments as one timeline in microseconds. A play thread advances a shared
 * position in 30 ms steps and notifies a lock. A seek thread wakes on that notification, finds the
 * segment under the position and the one after it, binds them to two alternating segment
 * renderers, and steps their decoders toward the matching source frame. The GL thread draws the
 * current frame through optional filter and transition effects, while a separate thread writes
 * mixed audio to a 44.1 kHz 16-bit stereo streaming AudioTrack. The seek thread starts in the
 * constructor, stops in stopPlayback and starts again through startSeekThread or restart.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.pluggingartifacts.bean.FilterBean;
import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.pluggingartifacts.util.DebugLog;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.pluggingartifacts.video.filter.EffectRenderer;
import com.prilaren.pluggingartifacts.video.filter.TextureRenderer;
import com.prilaren.xefx.jni.AudioMixer;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 分段视频播放器：用OpenGL渲染片段画面，用AudioTrack播放混音
 */
public class VideoPlayer extends SimpleGLSurfaceView.GLRenderer implements SegmentRenderer.RenderListener, VideoFrameDecoder.FrameListener {
    /**
     * onProgress is called from the play thread with each published position in microseconds.
     * onPlaybackEnd fires when the requested range is reached, when no segment covers the start,
     * or directly from playRange when the list is empty.
     */
    public interface PlaybackListener {
        void onProgress(long timeUS);

        void onPlaybackEnd();
    }

    /**
     * Two renderers alternate between the current segment and the next one, so the upcoming
     * segment can be bound and positioned while the current one is shown; see switchSegment.
     */
    public SegmentRenderer playerA, playerB;
    /**
     * Created on the first surface creation and nulled when the surface is destroyed; onDrawFrame
     * uses it for filters and transitions.
     */
    public EffectManager effectRenderer;
    /**
     * Draws the final texture to the view; created and released together with the GL surface.
     */
    public TextureRenderer filterChain;

    private PlaybackListener listener;
    private List<VideoSegment> segments;
    private SimpleGLSurfaceView view;
    private AudioTrack audioTrack;
    private AudioMixer audioMixer;

    /**
     * Written by the seek thread in switchSegment and read on the GL thread in onDrawFrame and
     * onFrameRendered.
     */
    private VideoSegment currentSegment, nextSegment;
    /**
     * settling makes sleepForSwitch pause 500 ms after a source change; surfaceReady forces
     * switchSegment to rebind even when the segment pair is unchanged.
     */
    private boolean settling, surfaceReady;
    /**
     * True while the seek thread should keep looping; the constructor spins until it is set.
     */
    private volatile boolean seekRunning;
    /**
     * Counted down once by the seek thread as it exits; stopPlayback waits on it for at most one
     * second.
     */
    private CountDownLatch seekDoneLatch;
    /**
     * Counted down by the audio thread after it has stopped and flushed the AudioTrack.
     */
    private CountDownLatch audioDoneLatch;

    private boolean awaitingAudio = true;   //是否等待声音播完才开始播放

    /**
     * Frame times of the current and next segment at the last render request, so onFrameRendered
     * asks for a redraw only when one of them changed.
     */
    private long lastStart = -1, lastEnd = -1;  //cache last timeRange
    /**
     * Timeline position in microseconds, written under lock and followed by notifyAll so the seek
     * thread wakes; -1 until something is published.
     */
    private volatile long playPosition = -1;
    /**
     * Cleared by pause, seekPosition and stopPlayback, which ends both the play loop and the audio
     * loop.
     */
    private volatile boolean playing = false;
    /**
     * Cleared when a play thread starts and set again only when it exits, so playRange never runs
     * two play loops together.
     */
    private volatile boolean playThreadIdle = true; //是否在播放线程空闲状态

    /**
     * Monitor for publishing playPosition and seekRunning to the seek thread.
     */
    private final Object lock = new Object();

    /**
     * Used by the seek thread only; the play thread fills its own pair array.
     */
    private VideoSegment[] segmentPair = new VideoSegment[2];

    /**
     * Registers itself as the view's renderer and creates both segment renderers and the audio
     * track. It then starts the seek thread and sleeps in 10 ms steps until seekRunning is true;
     * startSeekThread sets that flag before starting the thread, so the loop normally exits at
     * once. If the AudioTrack constructor throws, audioTrack stays null and playback has no sound.
     */
    public VideoPlayer(AudioMixer mixer, SimpleGLSurfaceView view) {
        this.view = view;
        this.audioMixer = mixer;
        view.setRenderer(this);

        playerA = new SegmentRenderer(view.getContext());
        playerB = new SegmentRenderer(view.getContext());

        try {
            // The buffer is the platform minimum for 44.1 kHz 16-bit PCM, and streaming mode means
            // audio is fed by successive write calls.
            int buffsize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STREAM);
            audioTrack.setVolume(1.0f);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        startSeekThread();
        while (!seekRunning) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
    }


    /**
     * The effect manager is copied into a local so the null check and the call see the same object
     * even if the surface is destroyed meanwhile.
     */
    private void resizeViews(final int w, final int h) {
        playerA.setViewSize(w, h);
        playerB.setViewSize(w, h);

        EffectManager effect = this.effectRenderer;
        if (effect != null) {
            effect.setSize(w, h);
        }
    }

    /**
     * 找到当前时间对应的片段及其下一个片段
     */
    private void findSegments(long timeUS, VideoSegment[] pair) {
        // A segment covers [segBeginTime, segBeginTime + duration + transition seconds in
        // microseconds). Example: begin 2,000,000, duration 3,000,000 and a 0.5 s transition cover
        // up to 5,500,000, so 5,200,000 still maps to it. The first match wins, so the transition
        // tail belongs to the earlier segment. The next segment wraps to the first one after the
        // last, and no match or any exception yields two nulls.
        try {
            if (segments == null || segments.size() == 0) {
                pair[0] = pair[1] = null;
                return;
            }
            // The scan holds the list's monitor for its whole length.
            synchronized (segments) {
                long end;
                VideoSegment seg;
                for (int i = 0; i < segments.size(); i++) {
                    seg = segments.get(i);
                    if (seg == null) continue;
                    end = seg.segBeginTime + seg.duration + Math.round(seg.transitionDuration * 1_000_000);
                    if (timeUS >= seg.segBeginTime && timeUS < end) {
                        pair[0] = seg;
                        pair[1] = (i == segments.size() - 1) ? segments.get(0) : segments.get(i + 1);
                        return;
                    }
                }
                pair[0] = pair[1] = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pair[0] = pair[1] = null;
        }
    }

    /**
     * Both renderers report to the same listener; startPlayback installs the caller's listener,
     * while restart and onGLSurfaceCreated install this player.
     */
    private void setRenderListener(SegmentRenderer.RenderListener listener) {
        playerA.setListener(listener);
        playerB.setListener(listener);
    }



    //获取当前片段的应该显示的视频时间
    public long toSourceTime(VideoSegment seg, long timeUS) {
        // Maps a timeline position to source time: the offset into the segment is added to
        // srcBeginTime, and positions before the segment clamp to srcBeginTime. With a decoder,
        // the result is clamped to [first frame time, source duration]. Example: segBeginTime
        // 4,000,000, srcBeginTime 1,000,000 and position 5,500,000 give 2,500,000. A null segment
        // returns the position unchanged.
        if (seg == null) return timeUS;
        timeUS = timeUS > seg.segBeginTime ? (timeUS - seg.segBeginTime + seg.srcBeginTime) : seg.srcBeginTime;
        synchronized (seg) {
            return seg.dataSource == null ?
                    timeUS : Math.min(seg.dataSource.getDuration(), Math.max(seg.dataSource.getFirstFrameTime(), timeUS));
        }
    }

    /**
     * 获取当前时间的滤镜
     */
    public FilterBean findFilter(VideoSegment segment, float timeS) {
        // Filter times are seconds relative to the segment start; a filter matches on [beginTime,
        // beginTime + duration), and only the first match in list order is returned, so
        // overlapping filters never stack.
        if (segment == null || segment.filters == null || segment.filters.size() <= 0) {
            return null;
        }
        for (FilterBean filter : segment.filters) {
            if (filter.beginTime <= timeS && filter.beginTime + filter.duration > timeS) {
                return filter;
            }
        }
        return null;
    }

    @Override
    public void onDrawFrame() {
        // Runs on the GL thread. The current frame texture is optionally filtered, optionally
        // blended with the next segment's frame, then drawn over the whole view. Nothing is drawn
        // until the seek thread has set currentSegment.
        if (currentSegment == null || currentSegment.wrapper == null) return;
        int texID = currentSegment.wrapper.frameTextureId, nextID = -1;

        // Seconds elapsed inside the current segment. Example: playPosition 7,250,000 and
        // segBeginTime 5,000,000 give 2.25.
        float timeS = (playPosition - currentSegment.segBeginTime) / 1000.0f / 1000.0f;

        //滤镜
        FilterBean filter = findFilter(currentSegment, timeS);
        if (filter != null)
        {
            effectRenderer.selectFilter(filter.name);
            effectRenderer.currentFilterChain.setTime(timeS - filter.beginTime);
            // The chain renders into another texture whose id replaces texID, so any transition
            // below mixes the filtered frame.
            texID = effectRenderer.currentFilterChain.renderToTexture(texID);
        }

        //过渡
        if (currentSegment.transitionDuration > 0 && timeS >= currentSegment.duration / 1000f / 1000f
                && nextSegment != null && nextSegment.wrapper.frameTextureId > 0
                && segments.indexOf(currentSegment) != segments.size() - 1) {
            // The transition runs only in the tail past the segment's own duration, when the next
            // segment already has a frame texture and the current one is not last in the list, so
            // the wrap-around from findSegments never blends the last segment into the first.
            nextID = nextSegment.wrapper.frameTextureId;

            // The next frame's source time becomes timeline time relative to the first segment,
            // then is made relative to the next segment's own start, giving seconds into that
            // segment for its filter lookup.
            float nextTime = (toSegmentTime(nextSegment, nextSegment.wrapper.frameTime) - (nextSegment.segBeginTime - segments.get(0).segBeginTime)) / 1000f / 1000f;
            FilterBean nextFilter = findFilter(nextSegment, nextTime);
            if (nextFilter != null) {
                effectRenderer.selectFilter(nextFilter.name);
                effectRenderer.currentFilterChain.setTime(nextTime - nextFilter.beginTime);
                nextID = effectRenderer.currentFilterChain.renderToTexture(nextID);
            }

            effectRenderer.selectTransition(currentSegment.transitionName);
            if (effectRenderer.currentTransition != null) {
                // Progress is seconds past the segment's duration divided by the transition length
                // in seconds. Example: duration 3 s, transition 0.5 s and timeS 3.2 give 0.4.
                effectRenderer.currentTransition.setProgress((timeS - currentSegment.duration / 1000f / 1000f) / (float) currentSegment.transitionDuration);
                texID = effectRenderer.currentTransition.renderTexture(texID, nextID);
            }
        }

        //设置视窗大小
        GLES20.glViewport(0, 0, view.getWidth(), view.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filterChain.draw(null, null, texID);
    }


    /**
     * Stops playback and the seek thread, sleeps one second, then marks settling so source changes
     * pause 500 ms, installs the caller's render listener and makes both renderers hold frames.
     * The seek thread is not started again here; restart does that and clears settling.
     */
    public void startPlayback(int w, int h, SegmentRenderer.RenderListener listener) {
        stopPlayback();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        settling = true;
        resizeViews(w, h);
        setRenderListener(listener);
        playerA.setHoldFrames(true);
        playerB.setHoldFrames(true);
        if (segments != null && segments.size() > 0) {
            for (VideoSegment seg : segments) {
                if (seg != null && seg.dataSource != null) {
                    seg.dataSource.setFrameListener(this);
                }
            }
        }
    }

    @Override
    public void onGLSurfaceCreated(EffectRenderer effectRenderer) {
        DebugLog.log("surface created");
        // On a recreated surface with an existing effect manager, only surfaceReady is set, which
        // makes the next switchSegment rebind both renderers. Otherwise the effect manager, both
        // renderers and the final draw chain are built on the GL thread.
        if (this.effectRenderer != null) {
            surfaceReady = true;
            return;
        }
        this.effectRenderer = new EffectManager();
        playerA.init();
        playerB.init();
        resizeViews(view.getWidth(), view.getHeight());
        setRenderListener(this);
        surfaceReady = true;

        filterChain = new TextureRenderer();
    }

    @Override
    public boolean onFrame(VideoFrameDecoder decoder, long timeUS) {
        // Every decoded frame is accepted.
        return true;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list and, on the GL thread, calls selectTransition once for each segment with a
     * named transition of positive duration. This is skipped while no effect manager exists.
     */
    public void setSegments(final List<VideoSegment> segs) {
        this.segments = segs;
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (effectRenderer == null) return;
                    try {
                        for (VideoSegment seg : segs) {
                            if (seg == null || seg.transitionDuration <= 0 || TextUtils.isEmpty(seg.transitionName))
                                continue;
                            effectRenderer.selectTransition(seg.transitionName);
                        }
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Plays from the position to the end of the timeline.
     */
    public boolean play(long position) {
        return playRange(position, getDuration());
    }


    /**
     * Returns true only when a new play thread starts; false when the list is empty or a play
     * thread is still running or playing. The thread first waits for the decoder to reach the
     * start, republishing it so the seek thread keeps working on it. It then starts audio and
     * advances the clock until the range ends.
     */
    public boolean playRange(long start, final long end) {
        if (segments.size() == 0) {
            if (listener != null) listener.onPlaybackEnd();
            return false;
        }
        // A new playback waits for the previous audio thread to stop and flush the AudioTrack, so
        // two threads never write to it at once. This only happens when awaitingAudio is set and a
        // latch exists while no playback is running.
        if (awaitingAudio && !playing && audioDoneLatch != null) {
            try {
                audioDoneLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (playThreadIdle && !playing) {
            playThreadIdle = false;
            playing = true;
            final long finalStart = start;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final VideoSegment[] pair = new VideoSegment[2];
                    findSegments(finalStart, pair);
                    // No segment covers the start, so both flags are reset and the end callback
                    // fires.
                    if (pair[0] == null) {
                        playing = false;
                        playThreadIdle = true;
                        if (listener != null) listener.onPlaybackEnd();
                        return;
                    }

                    //wait for first frame decoded
                    VideoSegment seg = pair[0];
                    VideoFrameDecoder data = seg.dataSource;
                    int count = 0;
                    long time = toSourceTime(seg, finalStart);
                    // Each pass sleeps 15 ms until the decoder is within one frame interval of the
                    // start; after 42 passes, about 0.6 s, it plays anyway.
                    while (playing && (data != null) && Math.abs(time - data.getCurrentTime()) > data.getFrameInterval()) {
                        synchronized (lock) {
                            playPosition = finalStart;
                            lock.notifyAll();
                        }
                        try {
                            Thread.sleep(15);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (count++ > 40) {
                            DebugLog.log("帧间隔太大");
                            break;
                        }
                    }
                    DebugLog.log("play thread launch");

                    if (audioTrack == null) {
                        DebugLog.log(" audioTrack is null");
                    }
                    // Audio runs only when the mixer has at least one input and the track is
                    // initialized; otherwise the clock runs without sound.
                    if (playing && audioMixer.getAudioCount() > 0) {
                        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                                audioTrack.play();
                            // The mixer is positioned at the start so its frames line up with the
                            // timeline.
                            audioMixer.prepare(finalStart);
                            // Published through audioDoneLatch before the audio thread starts.
                            final CountDownLatch doneLatch = new CountDownLatch(1);
                            audioDoneLatch = doneLatch;
                            //mix audio thread
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int count = 0;  //已写入的采样帧数
                                    byte[] data;
                                    while (playing) {
                                        // Elapsed audio time comes from sample frames written, 4
                                        // bytes each at 44,100 per second. Example: 88,200 frames
                                        // give 2,000,000 µs, so the next read asks for start plus
                                        // 2 s.
                                        long audioOffset = count * 1000_000L / 44100;
                                        data = audioMixer.readNextFrame(finalStart + audioOffset);
                                        // An empty read is retried immediately without advancing
                                        // the offset.
                                        if (data == null || data.length == 0) {
                                            DebugLog.log("声音为空  " + (data == null));
                                            continue;
                                        }
                                        count += data.length / 4;   //pcm 16bit 双声道
                                        audioTrack.write(data, 0, data.length);
                                    }
                                    // Once playing is cleared the track is stopped and flushed
                                    // before the latch is released.
                                    audioTrack.stop();
                                    audioTrack.flush();
                                    doneLatch.countDown();
                                }
                            }).start();

                        } else {
                            DebugLog.log("AudioTrack未初始化");
                        }
                    } else {
                        DebugLog.log(" audioMixer is null");
                    }
                    //每次推进30ms，并按系统时间休眠对齐
                    long start = System.currentTimeMillis() * 1000, t = 0;
                    while (playing) {
                        synchronized (lock) {
                            playPosition = finalStart + t;
                            lock.notifyAll();
                        }
                        if (listener != null) listener.onProgress(playPosition);

                        // The stop point is the earlier of the requested end and the timeline
                        // duration, re-read each step so a changed list takes effect.
                        if (Math.min(getDuration(), end) > playPosition) {
                            t += 30000;
                            long pause = (start + t) / 1000 - System.currentTimeMillis();
                            if (pause > 0) {
                                try {
                                    Thread.sleep(pause);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            playing = false;
                            if(listener!=null)listener.onPlaybackEnd();
                            break;
                        }
                    }

                    // Set after the loop ends so playRange can start a new thread.
                    playThreadIdle = true;
                    DebugLog.log("play thread exit");
                }
            }).start();
            return true;
        }
        return false;
    }

    /**
     * Maps a source time back to timeline time measured from the first segment's start, without
     * clamping. Example: srcBeginTime 1,000,000, segBeginTime 4,000,000, first segment at 0 and
     * source 2,500,000 give 5,500,000.
     */
    public long toSegmentTime(VideoSegment segment, long timeUS) {
        return timeUS - segment.srcBeginTime + segment.segBeginTime - segments.get(0).segBeginTime;
    }


    @Override
    public void onFrameRendered(SegmentRenderer renderer) {
        // Called by either renderer after a frame; a redraw is requested only when both segments
        // have wrappers and their pair of frame times differs from the last request.
        if (currentSegment == null || currentSegment.wrapper == null ||
                nextSegment == null || nextSegment.wrapper == null) {
            return;
        }
        //防止重复请求渲染
        if (lastStart == currentSegment.wrapper.frameTime && lastEnd == (nextSegment.wrapper.frameTime)) {
            return;
        }
        try {
            lastStart = currentSegment.wrapper.frameTime;
            lastEnd = (nextSegment.wrapper.frameTime);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        view.requestRender();
    }

    @Override
    public void onSurfaceSizeChanged() {
        // The current position is republished through seekPosition, which also stops playback, so
        // the seek thread runs a round for the new size.
        if (currentSegment == null) return;
        seekPosition(playPosition);
    }

    public void seekPosition(long progress) {
        // Clamps to [0, duration], stops playback and publishes the position; the seek thread then
        // moves the decoders there while the play loop no longer advances it.
        progress = Math.max(0, Math.min(getDuration(), progress));
        playing = false;
        synchronized (lock) {
            playPosition = progress;
            lock.notifyAll();
        }
    }

    @Override
    public void onGLSurfaceDestroyed(EffectRenderer effectRenderer) {
        // Releases both renderers and the GL-side effect objects; nulling effectRenderer makes the
        // next onGLSurfaceCreated rebuild them.
        DebugLog.log("surface destroyed");
        playerA.release();
        playerB.release();
        if (this.effectRenderer != null) {
            this.effectRenderer.releaseAll();
            this.effectRenderer = null;
        }
        if (filterChain != null) {
            filterChain.release();
            filterChain = null;
        }
    }

    public SimpleGLSurfaceView getView() {
        return view;
    }

    public List<VideoSegment> getSegments() {
        return segments;
    }

    /**
     * A new latch is created before the flag and the thread, so stopPlayback waits on the latch of
     * the latest seek thread.
     */
    public void startSeekThread() {
        if (seekRunning) return;
        seekDoneLatch = new CountDownLatch(1);
        seekRunning = true;
        new SeekThread().start();
    }

    /**
     * Clearing seekRunning under lock and notifying wakes a waiting seek thread so it can exit;
     * the wait for its latch is capped at one second.
     */
    public void stopPlayback() {
        playing = false;
        synchronized (lock) {
            seekRunning = false;
            lock.notifyAll();
        }
        if (seekDoneLatch != null) {
            try {
                seekDoneLatch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the play loop and the audio thread; the seek thread keeps running.
     */
    public void pause() {
        playing = false;
    }

    /**
     * Releases the source of each renderer that has a segment bound.
     */
    public void releasePlayers() {
        if (playerA != null && playerA.getCurrentSegment() != null) {
            playerA.releaseCurrentSource();
        }
        if (playerB != null && playerB.getCurrentSegment() != null) {
            playerB.releaseCurrentSource();
        }
    }

    public boolean isPlaying() {
        return playing;
    }


    /**
     * Timeline end in microseconds: start plus duration of the last segment, without its
     * transition tail; 0 when empty or when the last entry is null.
     */
    public long getDuration() {
        if (segments == null || segments.size() == 0) return 0;
        VideoSegment lastSegment;
        try {
            lastSegment = segments.get(segments.size() - 1);
            return lastSegment.segBeginTime + lastSegment.duration;
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A null decoder is skipped through the caught NullPointerException.
     */
    public void releaseDataSources() {
        if (segments != null && segments.size() > 0) {
            for (VideoSegment segment : segments) {
                try {
                    segment.dataSource.release();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counterpart of startPlayback: clears settling, reinstalls this player as render listener,
     * lets the renderers stop holding frames and starts the seek thread.
     */
    public void restart() {
        settling = false;
        resizeViews(view.getWidth(), view.getHeight());
        setRenderListener(this);
        playerA.setHoldFrames(false);
        playerB.setHoldFrames(false);
        startSeekThread();
    }

    /**
     * 根据播放进度，切换Player的视频源并跳转到正确的帧
     */
    private class SeekThread extends Thread {
        /**
         * Per-step scratch values in microseconds written by seekIfNeeded: target and current
         * source time and the decoder's range.
         */
        private long targetTime;
        /**
         * How far playPosition moved since the previous step; negative after a backward seek.
         */
        private long drift;
        private long sourceTime;
        private long rangeStart;
        private long rangeEnd;
        private long seekDelta;
        /**
         * Last timeline position processed; the thread waits only while playPosition still equals
         * it.
         */
        private long lastTime = -1;

        @Override
        public void run() {
            // Loops until seekRunning is cleared and counts down seekDoneLatch on exit.
            DebugLog.log("seek thread launch");
            boolean currentReached, nextReached;
            while (seekRunning) {
                currentReached = nextReached = false;
                synchronized (lock) {
                    try {
                        // Each notify on lock, sent whenever playPosition is published, starts one
                        // round. The inner loop repeats until both segments report reaching their
                        // target frame. A position published during the previous round is handled
                        // without waiting.
                        if (seekRunning && playPosition == lastTime) lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Each step reads the newest position, rebinds the pair if needed and advances
                // each decoder once. The next segment is driven only while the position lies
                // strictly inside its own duration; otherwise it counts as reached.
                while ((!currentReached || !nextReached) && seekRunning) {
                    synchronized (lock) {
                        drift = playPosition - lastTime;
                        lastTime = playPosition;
                    }
                    findSegments(lastTime, segmentPair);
                    switchSegment(lastTime, segmentPair[0], segmentPair[1]);
                    currentReached = seekIfNeeded(currentSegment);
                    nextReached = nextSegment != null && lastTime > nextSegment.segBeginTime
                            && lastTime < (nextSegment.segBeginTime + nextSegment.duration) ? seekIfNeeded(nextSegment) : true;
                }
            }
            seekDoneLatch.countDown();
        }

        //返回true表示该片段已到达目标帧
        private boolean seekIfNeeded(Object data) {
            // Takes one step for a segment and returns false while work remains. Within one frame
            // interval of the target it is done. If the target is at or after the range start and
            // either inside the range or the range end is within 160,000 µs of the current frame,
            // it decodes forward or seeks back. Otherwise it seeks to the target and decodes one
            // frame.
            if (data == null) return true;

            VideoSegment seg = (VideoSegment) data;
            VideoFrameDecoder decoder = seg.dataSource;
            if (decoder == null) return true;
            targetTime = toSourceTime(seg, lastTime);

            sourceTime = decoder.getCurrentTime();
            rangeStart = decoder.getRangeStart();
            rangeEnd = decoder.getRangeEnd();

            if (Math.abs(targetTime - sourceTime) > decoder.getFrameInterval() && seekRunning) {
                if (targetTime <= rangeEnd || rangeEnd - sourceTime <= 160000) {
                    if (targetTime >= rangeStart) {
                        if (targetTime > sourceTime) {
                            //目标在当前帧之后，继续向前解码
                            seekDelta = Math.abs(drift) < decoder.getFrameInterval() ? 0 : drift;
                            if (seekDelta >= 0) {
                                try {
                                    decoder.decodeNextPacket(targetTime);
                                    return false;
                                } catch (IllegalStateException e) {
                                    return false;
                                }
                            }
                            return true;
                        }
                        // The target is behind the current frame: seek back, unless the current
                        // frame equals the range start, which is reported reached.
                        if (sourceTime != rangeStart) {
                            decoder.seekTo(targetTime);
                            decoder.decodeNextFrame();
                            return false;
                        }
                        return true;
                    }
                }
                decoder.seekTo(targetTime);
                decoder.decodeNextFrame();
                return false;
            }
            return true;
        }

        private void switchSegment(long timeUS, VideoSegment current, VideoSegment next) {
            // Binds the pair to the two renderers, returning early for an unchanged pair unless
            // surfaceReady forces a rebind. A renderer already holding current keeps it and the
            // other takes next. If neither holds current but one holds next, that one keeps next,
            // so only one renderer rebinds.
            if (current == null) {
                currentSegment = nextSegment = null;
                return;
            }
            if (currentSegment == current && nextSegment == next && !surfaceReady) return;
            surfaceReady = false;
            if (current.dataSource != null)
                current.dataSource.setFrameListener(VideoPlayer.this);
            if (next != null && next.dataSource != null)
                next.dataSource.setFrameListener(VideoPlayer.this);
            //chose player for next segment
            SegmentRenderer motherPlayer, childPlayer;
            if (current == playerA.getCurrentSegment()) {
                motherPlayer = playerA;
                childPlayer = next != null ? playerB : null;
            } else if (current == playerB.getCurrentSegment()) {
                motherPlayer = playerB;
                childPlayer = next != null ? playerA : null;
            } else if (next == null) {
                motherPlayer = playerA;
                childPlayer = null;
            } else if (next == playerA.getCurrentSegment()) {
                motherPlayer = playerB;
                childPlayer = playerA;
            } else {
                motherPlayer = playerA;
                childPlayer = playerB;
            }
            // Only a media type 0 segment that the chosen renderer does not already hold counts as
            // a source change, which triggers sleepForSwitch below.
            boolean switchSource = current.mediaType == 0 && current != motherPlayer.getCurrentSegment();
            boolean replaceNextSource = next != null && next.mediaType == 0 && next != childPlayer.getCurrentSegment();

            long start = System.currentTimeMillis();
            boolean ok = motherPlayer.bindSegment(current);
            Log.e("VideoPlayer", "setCurSegment: " + (System.currentTimeMillis() - start));


            // The next segment is bound and positioned on a background thread, so positioning the
            // current decoder does not wait for it. Its decoder seeks only when the target is
            // behind it or more than two frame intervals ahead; otherwise it decodes one frame
            // from where it is.
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (next != null && next.dataSource != null) {
                            childPlayer.bindSegment(next);
                            // Segments whose media type is not 0 are positioned at source time 0.
                            long sourceTime = next.mediaType == 0 ? toSourceTime(next, timeUS) : 0;
                            long delta = sourceTime - next.dataSource.getCurrentTime();

                            if (delta < 0 || delta > (next.dataSource.getFrameInterval() * 2)) {
                                next.dataSource.seekTo(sourceTime);
                            }
                            next.dataSource.decodeNextFrame();
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Published after binding so onDrawFrame and onFrameRendered see the new pair.
            currentSegment = current;
            nextSegment = next;
            if (ok) {
                if (switchSource) sleepForSwitch();
                if (currentSegment == null || currentSegment.dataSource == null)
                    return;
                long sourceTime = currentSegment.mediaType == 0 ? toSourceTime(currentSegment, timeUS) : 0;
                long delta = sourceTime - currentSegment.dataSource.getCurrentTime();
                // Example with a 33,333 µs interval: delta 50,000 decodes forward from the current
                // frame, while delta 70,000 or -1 seeks first.
                if (delta < 0 || delta > (currentSegment.dataSource.getFrameInterval() * 2)) {
                    currentSegment.dataSource.seekTo(sourceTime);
                }
                currentSegment.dataSource.decodeNextFrame();
            }
        }

        private void sleepForSwitch() {
            try {
                // Pauses 500 ms only while settling, between startPlayback and restart; otherwise
                // it sleeps zero.
                Thread.sleep(settling ? 500 : 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
