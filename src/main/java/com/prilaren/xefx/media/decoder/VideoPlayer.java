/*
 * Plays either a decoded video file or a timeline with no decoder between startTime and endTime,
 * all in µs, and reports progress, audio frames and texture frames to a VideoListener. The
 * factories fix the mode: VIDEO drives a MediaDecoder, and IMAGE_VIDEO only advances a clock held
 * in currentTime. play hands startDecode to a background thread, which runs one of three paths:
 * playVideo, a looping pass with a separate audio thread; playVideoOnce, one lockstep pass with
 * audio read inline; or playImages. shouldRender and onFrameAvailable share pendingTimestamps to
 * pair each texture update with its presentation time. The volatile stopped flag, set by
 * requestStop or release, is polled between frames to end any of these loops.
 */
package com.prilaren.xefx.media.decoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Size;

import com.prilaren.xefx.jni.AudioMixer;
import com.prilaren.xefx.jni.SoundInfo;
import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.util.ThreadUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the two callbacks of the decoding path: the decoder's filter (set in the init
 * methods) and the SurfaceTexture frame-available hook.
 */
public class VideoPlayer implements SurfaceTexture.OnFrameAvailableListener, MediaDecoder.FrameFilter {
    /**
     * Times passed to these callbacks are in µs, except onTextureFrame in the timestamp-collecting
     * paths, which gets ns. onAudioFrame may arrive from the separate audio thread started by
     * startAudioPlayback.
     */
    public interface VideoListener {
        void onEncodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onAudioFrame(byte[] buffer, long timeUs);

        void onSeeking();

        void onStop();

        void onSeekProgress(long curTime, long duration, long start, long end);

        void onProgress(long curTime, long duration, long start, long end);

        void onRangeStart(long start, long end);

        void onComplete();

        void onTextureFrame(SurfaceTexture surface, long timeUs);

        void onSeek(long timeUs);
    }

    /**
     * Chosen once by the factory method; every play, seek and time method branches on it.
     */
    private MediaType mediaType;
    private String path;
    private Uri uri;

    protected VideoPlayer() {
    }

    /**
     * Opens the Uri read-only and turns a null result into an exception; the caller must close the
     * descriptor.
     */
    private ParcelFileDescriptor openDescriptor(Context context, Uri uri) throws Exception {
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
        if (pfd == null) {
            throw new IllegalArgumentException("Uri is invalid");
        }
        return pfd;
    }

    /**
     * No decoder is created in this mode, so only the clock path and added sounds are available;
     * the range covers the whole duration.
     */
    public static VideoPlayer createImageVideo(int w, int h, long duration) throws Exception {
        VideoPlayer player = new VideoPlayer();
        player.setImageVideo(w, h, duration);
        return player;
    }

    public static VideoPlayer create(Context context, Uri uri, float preScale) throws Exception {
        VideoPlayer player = new VideoPlayer();
        player.initVideo(context, uri, preScale);
        return player;
    }

    public static VideoPlayer createFromPath(String path, float preScale) throws Exception {
        VideoPlayer player = new VideoPlayer();
        player.initVideoPath(path, preScale);
        return player;
    }

    /**
     * Filled from the decoder in VIDEO mode; setImageVideo sets only width and height.
     */
    private int width, height, rotation;
    private long duration;
    /**
     * Active playback range in µs; both start at the full media span and are narrowed by setRange.
     */
    private long startTime, endTime;

    private MediaDecoder decoder;
    private SoundInfo sound;
    private AudioMixer audioMixer;

    /**
     * audioLock guards each mixer read against releaseAudio nulling the field; waitLock lets
     * playVideo wait for the audio thread to exit; frameLock with frameReady holds the audio
     * thread until the first video frame of a pass is decoded.
     */
    private final Object audioLock = new Object();
    private final Object waitLock = new Object();
    private final Object frameLock = new Object();
    private boolean frameReady = false;

    private VideoListener listener;
    /**
     * Used only by the image clock: at 25 the playhead steps 1,000,000 / 25 = 40,000 µs per frame.
     */
    private int frameRate = 25;

    /**
     * The video's own track takes the post-incremented value (0 on first use); added sounds take
     * the pre-incremented value, so the first added sound on an image timeline gets 1.
     */
    private int soundIdCounter = 0;
    /**
     * Holds only ids from addSoundFromUri/addSoundFromPath, which clearSounds deletes; the video's
     * own track is kept in sound.
     */
    private List<Integer> soundIds;

    /**
     * Filled in µs by shouldRender and drained by onFrameAvailable; syncVideoFrames decodes the
     * next frame only once this is empty, so at most one frame is in flight.
     */
    private final List<Long> pendingTimestamps = new LinkedList<>(); // within range timestamps
    private boolean collectTimestamps;

    /**
     * Volatile because requestStop and release write these from other threads while a playback
     * loop reads them.
     */
    private volatile boolean prepared = false;
    private volatile boolean stopped = true;
    private volatile boolean running = false;

    /**
     * False while the audio thread should keep reading; waitForAudio sets it true to end that
     * loop.
     */
    private boolean audioPending = true;

    private long currentTime;
    /**
     * Wall-clock ms of the last backward seek in seekWithSync, used to throttle seeks to one per
     * 200 ms.
     */
    private long lastSeekTime = 0;

    /**
     * Paces decoding so decoder time advances at wall-clock rate from the first shown frame. A
     * fixed delay sleeps that many ms per frame, and -1 derives the sleep from timestamps. Only
     * the sign of speed matters here: zero becomes -1, and a negative value skips all sleeping.
     */
    private synchronized void decodeVideoFrames(float speed, long delay) throws Exception {
        if (decoder == null) {
            logError("Video decoder is null");
            return;
        }
        if (speed == 0) speed = -1;
        long frameTime = decoder.getCurrentTime();
        long start = System.currentTimeMillis();
        long videoStart = decoder.getCurrentTime();
        stopped = false;
        running = true;
        pendingTimestamps.clear();
        // The skip loop below uses this budget of up to 19 extra decode steps only before the
        // first frame; it is reset to 0 after each frame, so --videos is negative from then on.
        int videos = 20;
        boolean isShow = false;
        while (!stopped && frameTime < endTime && !decoder.isEndOfStream()) {
            try {
                decoder.decodeStep();
                // skip frames outside the range
                while (--videos > 0 && !isInRange(decoder)) {
                    decoder.decodeStep();
                }
                // The first frame anchors the pacing clock and wakes the audio thread waiting in
                // runAudioLoop.
                if (!isShow) {
                    start = System.currentTimeMillis();
                    videoStart = decoder.getCurrentTime();
                    notifyFrameWaiters();
                    isShow = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            frameTime = decoder.getCurrentTime();
            if (isInRange(decoder) && listener != null) {
                listener.onProgress(frameTime, duration, startTime, endTime);
            }
            if (speed < 0) {
                videos = 0;
                continue;
            }
            // calc the delay, and sleep the thread
            long sleep = delay;
            // Example: the decoder is 400,000 µs past videoStart (400 ms) and 380 ms of wall time
            // have passed, so it sleeps 20 ms; a negative result means playback is behind and no
            // sleep happens.
            if (delay == -1) {
                long end = System.currentTimeMillis();
                sleep = ((frameTime - videoStart) / 1000L) - (end - start);
            }
            if (sleep > 0) try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videos = 0;
        }
    }

    /**
     * Each pass reports the range start, starts the audio thread, decodes to endTime or end of
     * stream, then stops audio. A stop fires onStop, and looping seeks back to startTime after
     * onSeeking.
     */
    private void playVideo(float speed, long delay, boolean isLoop) throws Exception {
        collectTimestamps = false;
        running = true;
        do {
            if (listener != null) {
                listener.onRangeStart(startTime, decoder.getCurrentTime());
            }
            // Must precede decoding: it resets frameReady to false, and the first decoded frame
            // then sets it to true; reversed, the reset would come after the notify and the audio
            // thread would wait forever.
            startAudioPlayback();
            decodeVideoFrames(speed, delay);
            // Ends the audio thread of this pass before the next pass starts another one.
            waitForAudio();
            if (stopped) {
                running = false;
                if (listener != null) {
                    listener.onStop();
                }
                return;
            }
            if (isLoop && decoder != null) {
                if (listener != null) {
                    listener.onSeeking();
                }
                seekTo(startTime);
                // The 200 ms pause gives requestStop a window to end the loop between passes.
                Thread.sleep(200);
                if (stopped) break;
            } else {
                stopped = true;
                if (listener != null) {
                    listener.onComplete();
                }
            }
        } while (isLoop);
        stopped = true;
        running = false;
    }

    /**
     * Runs the image clock pass by pass, firing onSeeking after every pass even when not looping.
     * A non-looping run pauses 500 ms before onComplete.
     */
    private void playImages(float speed, boolean isLoop) throws Exception {
        collectTimestamps = true;
        do {
            if (listener != null) {
                listener.onRangeStart(startTime, currentTime);
            }
            decodeImageFrames(speed);
            // The pause comes before the check, so a stop requested during it is not lost when
            // the next pass clears the flag.
            Thread.sleep(200);
            if (stopped) {
                running = false;
                collectTimestamps = false;
                if (listener != null) {
                    listener.onStop();
                }
                return;
            }
            if (listener != null) {
                listener.onSeeking();
            }
            if (isLoop) {
                seekTo(startTime);
            }
        } while (isLoop);

        Thread.sleep(500);
        stopped = true;
        running = false;
        collectTimestamps = false;
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Exceptions from updateTexImage are logged and swallowed, so onFrameAvailable still reaches
     * the listener.
     */
    private void updateTexture(SurfaceTexture surface) {
        try {
            surface.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logError(String log) {
        Log.e("VideoDecoder", log);
    }

    /**
     * Runs on the background thread from play and logs every exception instead of rethrowing it.
     * In VIDEO mode a decoder outside [startTime, endTime) is moved to startTime first.
     * IMAGE_VIDEO keeps its currentTime, so playback resumes wherever the last seek left it.
     */
    private void startDecode(boolean playOnce, float speed, long delay, boolean isLoop) {
        if (startTime >= endTime) {
            logError("startDecode error startTime >= endTime");
            return;
        }
        if (mediaType == MediaType.VIDEO) {
            if (decoder == null) {
                logError("startDecode: decoder is null");
                return;
            }
            if (this.decoder.getCurrentTime() < startTime || this.decoder.getCurrentTime() >= endTime) {
                seekTo(startTime);
            }
            try {
                if (playOnce) {
                    playVideoOnce(speed, delay);
                } else {
                    playVideo(speed, delay, isLoop);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mediaType == MediaType.IMAGE_VIDEO) {
            if (duration <= 0) {
                logError("startDecode error startTime=endTime");
                return;
            }
            try {
                playImages(speed, isLoop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inclusive at both ends, so a frame exactly at endTime counts as in range.
     */
    private boolean isInRange(MediaDecoder decoder) {
        return decoder.getCurrentTime() >= startTime && decoder.getCurrentTime() <= endTime;
    }

    /**
     * Only frames inside the range reach the texture. While timestamps are collected, each one
     * is queued in µs; onFrameAvailable hands it on in ns, the unit of the encoder surface.
     */
    @Override
    public boolean shouldRender(MediaDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (!isInRange(decoder)) {
            return false;
        }
        if (collectTimestamps) {
            synchronized (pendingTimestamps) {
                pendingTimestamps.add(bufferInfo.presentationTimeUs);
            }
        }
        return true;
    }

    /**
     * Names an open descriptor of this process as a file path, so a consumer that takes a path can
     * open the same file.
     */
    private String fdPath(int fd) {
        return "/proc/self/fd/" + fd;
    }

    /**
     * Advances a synthetic playhead by frameDis per step, reading mixer audio up to each step and
     * pacing against System.nanoTime scaled by speed.
     */
    private synchronized void decodeImageFrames(float speed) throws Exception {
        if (speed == 0) speed = -1;
        // Shifts the clock origin back by the playhead: at currentTime 2,000,000 µs, elapsed time
        // already reads 2 s, so resuming mid-range does not stall.
        long start = System.nanoTime() - (currentTime * 1000L);
        long frameDis = (1000000L / frameRate);
        // Counts audio samples at 44,100 per second: a playhead of 1,000,000 µs gives 44,100.
        int audioNum = (int) ((currentTime * 44100L) / 1000000L);
        stopped = false;
        running = true;

        long frameTime;
        long sleep;
        long end;
        long diff;
        // Runs through endTime inclusive, so the frame at exactly endTime is also emitted.
        while (!stopped && currentTime <= endTime) {
            if (listener != null) {
                listener.onSeek(currentTime);
            }
            // audio
            if (audioMixer != null) {
                int audioCount = audioMixer.getAudioCount();
                if (audioCount > 0) {
                    // Reads frames until the audio clock passes the video playhead. A null or
                    // empty frame ends the reads for this step.
                    frameTime = ((audioNum * 1000000L) / 44100L);
                    while (frameTime <= currentTime) {
                        byte[] frameData;
                        synchronized (audioLock) {
                            if (audioMixer != null) {
                                frameData = audioMixer.readNextFrame(frameTime);
                            } else {
                                frameData = null;
                            }
                        }

                        if (frameData != null && frameData.length > 0) {
                            // Every four bytes count as one sample. Example: 4,096 bytes at
                            // audioNum 44,100 give 45,124 samples, and the next time is 45,124 ×
                            // 1,000,000 / 44,100 = 1,023,219 µs.
                            int numSamples = frameData.length / 4;
                            audioNum += numSamples;
                            if (frameTime >= startTime && frameTime <= endTime && listener != null) {
                                listener.onAudioFrame(frameData, frameTime);
                            }
                            frameTime = ((audioNum * 1000000L) / 44100L);
                        } else {
                            break;
                        }
                    }
                }
            }
            
            if (listener != null) {
                listener.onProgress(currentTime, duration, startTime, endTime);
            }
            // A negative speed advances without pacing, emitting frames as fast as the loop runs.
            if (speed < 0) {
                currentTime += frameDis;
                continue;
            }
            // handle the delay
            frameTime = currentTime;
            end = System.nanoTime();
            // elapsed µs, then how many ms the playhead is ahead of wall time; dividing by speed
            // scales the wait, and moving start by the difference keeps later frames on the scaled
            // clock. Example at speed 2: 40 ms ahead gives a 20 ms sleep, and start moves 20 ms
            // earlier.
            diff = (end - start) / 1000L;
            diff = (frameTime - diff) / 1000L;
            sleep = (long) (diff / speed);
            start -= (diff - sleep) * 1000000L;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            currentTime += frameDis;
        }
    }

    /**
     * One pass through syncVideoFrames with audio read inline on the same thread. The listener
     * gets onComplete while stopped is still false.
     */
    private void playVideoOnce(float speed, long delay) throws Exception {
        collectTimestamps = true;
        running = true;

        if (listener != null) {
            listener.onRangeStart(startTime, decoder.getCurrentTime());
        }
        syncVideoFrames(speed);

        if (stopped) {
            running = false;
            collectTimestamps = false;
            if (listener != null) {
                listener.onStop();
            }
            return;
        }
        if (listener != null) {
            listener.onComplete();
        }
        stopped = true;
        running = false;
        collectTimestamps = false;
    }

    private void setImageVideo(int w, int h, long duration) {
        mediaType = MediaType.IMAGE_VIDEO;
        width = w;
        height = h;
        this.duration = duration;
        startTime = 0;
        endTime = duration;
    }

    /**
     * Opens the decoder on the Uri's descriptor and registers the video's own audio track with the
     * mixer as sound. The descriptor is closed in finally whether or not opening succeeds.
     */
    private void initVideo(Context context, Uri uri, float preScale) throws Exception {
        mediaType = MediaType.VIDEO;
        ParcelFileDescriptor pfd = openDescriptor(context, uri);
        try {
            decoder = MediaDecoder.openFd(MediaType.VIDEO, pfd.getFileDescriptor(), preScale);
            decoder.setFilter(this);
            width = decoder.getWidth();
            height = decoder.getHeight();
            duration = decoder.getDuration();
            rotation = decoder.getRotation();
            startTime = 0;
            endTime = duration;
            this.uri = uri;
            if (decoder.hasAudioTrack()) {
                if (audioMixer == null) {
                    audioMixer = new AudioMixer();
                }
                String path = fdPath(pfd.getFd());
                sound = new SoundInfo(soundIdCounter++, path, 0, 0,
                        1.0f, 1.0f, false, false, duration);
                audioMixer.addSound(sound);
            }
        } finally {
            try {
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same setup as initVideo, but the decoder and the own-track sound both use the file path
     * directly.
     */
    private void initVideoPath(String path, float preScale) throws Exception {
        mediaType = MediaType.VIDEO;
        decoder = MediaDecoder.openPath(MediaType.VIDEO, path, preScale);
        decoder.setFilter(this);
        width = decoder.getWidth();
        height = decoder.getHeight();
        duration = decoder.getDuration();
        rotation = decoder.getRotation();
        startTime = 0;
        endTime = duration;
        this.path = path;
        if (decoder.hasAudioTrack()) {
            if (audioMixer == null) {
                audioMixer = new AudioMixer();
            }
            sound = new SoundInfo(soundIdCounter++, path, 0, 0,
                    1.0f, 1.0f, false, false, duration);
            audioMixer.addSound(sound);
        }
    }

    /**
     * Decodes in lockstep with rendering: the next frame is decoded only after onFrameAvailable
     * has taken the previous timestamp. Audio for each frame is read inline and progress is
     * reported. Pacing works as in decodeImageFrames.
     */
    private synchronized void syncVideoFrames(float speed) throws Exception {
        if (decoder == null) {
            logError("Video decoder is null");
            return;
        }
        if (speed == 0) speed = -1;

        long frameTime = decoder.getCurrentTime();
        long start = System.nanoTime() - (decoder.getCurrentTime() * 1000L);
        stopped = false;
        running = true;
        pendingTimestamps.clear();
        long sleep;
        long end;
        long diff;
        int waits = 0;
        // Starting sample count from the decoder position: 2,000,000 µs gives 88,200.
        int audioNum = (int) ((frameTime * 44100.0f) / 1000000.0f);
        while (!stopped && frameTime < endTime && !decoder.isEndOfStream()) {
            // cycle wait for render
            if (pendingTimestamps.size() > 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After about 200 polls (roughly one second) the newest queued timestamp is
                // dropped on each later poll until the queue is empty and decoding resumes.
                if (waits > 200) {
                    // remove the last timestamp to avoid blocking
                    int index = Math.max(pendingTimestamps.size() - 1, 0);
                    if (index < pendingTimestamps.size() && index >= 0) {
                        synchronized (pendingTimestamps) {
                            pendingTimestamps.remove(index);
                        }
                    }
                }
                waits++;
                continue;
            }

            waits = 0;
            try {
                decoder.decodeStep();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
            frameTime = decoder.getCurrentTime();
            if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                // read audio up to the current video frame time
                long audioTime = (audioNum * 1000000L) / 44100L;
                while (audioTime <= frameTime && !stopped) {
                    byte[] frameData;
                    synchronized (audioLock) {
                        // A released mixer ends the whole pass, not just the audio reads.
                        if (audioMixer == null) return;
                        frameData = audioMixer.readNextFrame(audioTime);
                    }

                    if (frameData != null && frameData.length > 0) {
                        int numSamples = frameData.length / 4;
                        audioNum += numSamples;
                        if (audioTime >= startTime && audioTime <= endTime && listener != null) {
                            listener.onAudioFrame(frameData, audioTime);
                        }
                        audioTime = (audioNum * 1000000L) / 44100L;
                    } else {
                        break;
                    }
                }
            }
            if (frameTime >= startTime && frameTime <= endTime && listener != null) {
                listener.onProgress(frameTime, duration, startTime, endTime);
            }
            // handle the delay
            if (speed < 0) {
                continue;
            }
            end = System.nanoTime();
            diff = (end - start) / 1000L;
            diff = (frameTime - diff) / 1000L;
            sleep = (long) (diff / speed);
            start -= (diff - sleep) * 1000000L;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Setting audioPending ends runAudioLoop's loop. The wait lasts at most 50 ms, so this returns
     * even if the audio thread never notifies, as on its early-return path.
     */
    private void waitForAudio() {
        audioPending = true;
        synchronized (waitLock) {
            try {
                waitLock.wait(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyFrameWaiters() {
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Does nothing without sounds. Otherwise it clears frameReady so the new thread waits for this
     * pass's first frame, then starts runAudioLoop in the background.
     */
    private void startAudioPlayback() {
        if (audioMixer == null
                || audioMixer.getAudioCount() == 0) {
            return;
        }
        audioPending = false;
        synchronized (frameLock) {
            frameReady = false;
        }
        ThreadUtil.runInBackground(this::runAudioLoop);
    }

    private void runAudioLoop() {
        // wait until the first video frame has been decoded
        synchronized (frameLock) {
            try {
                while (!frameReady) {
                    frameLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Returns without notifying waitLock, so waitForAudio ends on its timeout.
        if (audioMixer == null || decoder == null) {
            return;
        }
        try {
            // Audio starts at the decoder position after the first frame and counts samples from
            // there, independent of video pacing.
            long audioStart = decoder.getCurrentTime();
            synchronized (audioLock) {
                if (audioMixer == null) return;
                audioMixer.prepare(audioStart);
            }

            int audioNum = 0;
            long frameTime;
            byte[] frameData;
            // No sleep: frames are read as fast as readNextFrame returns. An empty frame leaves
            // audioNum unchanged and retries the same time.
            while (!audioPending && audioMixer != null) {
                if (decoder == null) break;
                frameTime = ((audioNum * 1000000L) / 44100L);
                frameTime += audioStart;
                // Past the media duration nothing more is read, but the loop keeps spinning until
                // audioPending turns true.
                if (frameTime >= duration) {
                    continue;
                }
                synchronized (audioLock) {
                    if (audioMixer == null) break;
                    frameData = audioMixer.readNextFrame(frameTime);
                }

                if (frameData != null && frameData.length > 0) {
                    int numSamples = frameData.length / 4;
                    audioNum += numSamples;
                    if (frameTime >= startTime && frameTime <= endTime && listener != null) {
                        listener.onAudioFrame(frameData, frameTime);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after an exception, so the waiting playback thread wakes early.
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * Creates the mixer and id list on first use; start, end, volume and totalDuration pass
     * straight into SoundInfo. The id is returned even if opening the Uri failed, in which case it
     * is not recorded in soundIds.
     */
    public int addSoundFromUri(Context context, Uri uri, long start, long end,
                               long totalDuration, float volume) {
        if (audioMixer == null) {
            audioMixer = new AudioMixer();
        }
        if (soundIds == null) {
            soundIds = new LinkedList<>();
        }
        int id = ++soundIdCounter;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = openDescriptor(context, uri);
            SoundInfo sound = new SoundInfo(id, fdPath(pfd.getFd()), start, end,
                    volume, 1.0f, false, false, totalDuration);
            audioMixer.addSound(sound);
            soundIds.add(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    public int addSoundFromPath(String path, long start, long end,
                                long totalDuration, float volume) {
        if (audioMixer == null) {
            audioMixer = new AudioMixer();
        }
        if (soundIds == null) {
            soundIds = new LinkedList<>();
        }
        int id = ++soundIdCounter;
        soundIds.add(id);
        SoundInfo sound = new SoundInfo(id, path, start, end,
                volume, 1.0f, false, false, totalDuration);
        audioMixer.addSound(sound);
        return id;
    }

    /**
     * Deletes added sounds under audioLock. Without an own video track it also destroys the mixer,
     * and the next addSound creates a new one.
     */
    public void clearSounds() {
        synchronized (audioLock) {
            if (soundIds != null) {
                for (int id : soundIds) {
                    audioMixer.deleteSound(id);
                }
                soundIds.clear();
            }
        }
        if (sound == null) {
            releaseAudio();
        }
    }

    /**
     * Checks again under audioLock, so a reader holding the lock sees either a live mixer or null,
     * never a destroyed one.
     */
    private void releaseAudio() {
        if (audioMixer != null) {
            synchronized (audioLock) {
                if (audioMixer == null) return;
                audioMixer.destroy();
                audioMixer = null;
            }
        }
    }

    /**
     * Also drops the listener, so no callbacks arrive after release.
     */
    private void resetDecoder() {
        prepared = false;
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        releaseAudio();
        listener = null;
    }

    /**
     * Changes only the video's own track. Truncates to one decimal (0.57 → 5 → 0.5) and skips
     * updateSound when unchanged.
     */
    public void setVolume(float volume) {
        if (audioMixer == null || audioMixer.getAudioCount() <= 0 || sound == null) {
            return;
        }
        volume = (int) (volume * 10f) / 10f;
        if (volume == sound.volume) {
            return;
        }
        sound.volume = volume;
        audioMixer.updateSound(sound);
    }

    /**
     * Returns at once; playback runs on a background thread. delay is used only by the looping
     * video path, as fixed ms per frame or -1 for timestamp pacing.
     */
    public void play(float speed, long delay, boolean isLoop, boolean playOnce) {
        ThreadUtil.runInBackground(() -> startDecode(playOnce, speed, delay, isLoop));
    }

    public void playFrom(float speed, boolean isLoop, boolean playOnce) {
        play(speed, -1, isLoop, playOnce);
    }

    /**
     * IMAGE_VIDEO needs no setup but is still marked prepared.
     */
    public void prepareDecoder(int textureId) throws Exception {
        if (mediaType == MediaType.VIDEO) {
            decoder.initDecoder(textureId, this);
        } else if (mediaType == MediaType.IMAGE_VIDEO) {
        }
        prepared = true;
    }

    /**
     * VIDEO moves the decoder and re-prepares the mixer. IMAGE_VIDEO clamps the playhead into the
     * range but prepares the mixer at the requested, unclamped time.
     */
    public void seekTo(long timeUs) {
        if (mediaType == MediaType.VIDEO) {
            if (decoder == null) return;
            try {
                decoder.seekTo(timeUs);
                if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                    audioMixer.prepare(timeUs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (mediaType == MediaType.IMAGE_VIDEO) {
            currentTime = Math.min(timeUs, endTime);
            currentTime = Math.max(currentTime, startTime);
            if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                audioMixer.prepare(timeUs);
            }
        }
    }

    /**
     * Clamps to [0, duration] without ordering the two; startDecode rejects startTime >= endTime.
     * The playhead does not move.
     */
    public void setRange(long start, long end) {
        startTime = Math.max(0, start);
        endTime = Math.min(duration, end);
    }

    public void seekWithSync(long timeUs, boolean force) {
        if (mediaType == MediaType.VIDEO) {
            if (decoder == null) return;
            try {
                if (decoder.getCurrentTime() < timeUs) {
                    // seek only when the target is far ahead, otherwise decode forward
                    long gap = Math.min(2000000L, (long)(duration * 0.5f));
                    if (Math.abs(decoder.getCurrentTime() - timeUs) > gap) {
                        decoder.seekTo(timeUs);
                    }
                    int decodeFrames = 5;
                    while (--decodeFrames > 0 && decoder.getCurrentTime() < timeUs) {
                        decoder.decodeStep();
                    }
                } else {
                    long now = System.currentTimeMillis();
                    // Backward seeks happen at most once per 200 ms unless forced; then exactly
                    // one decodeStep is attempted.
                    if (now - lastSeekTime > 200 || force) {
                        decoder.seekTo(timeUs);
                        lastSeekTime = now;
                    }
                    int decodeFrames = 2;
                    while (--decodeFrames > 0 && !decoder.decodeStep()) {
                    }
                }

                // The mixer and listener get the position actually reached, which can differ from
                // timeUs.
                if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                    audioMixer.prepare(decoder.getCurrentTime());
                }
                if (listener != null) {
                    listener.onSeekProgress(decoder.getCurrentTime(), duration, startTime, endTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mediaType == MediaType.IMAGE_VIDEO) {
            currentTime = Math.min(timeUs, endTime);
            currentTime = Math.max(currentTime, startTime);
            if (listener != null) {
                listener.onSeek(currentTime);
            }
            if (listener != null) {
                listener.onSeekProgress(currentTime, duration, startTime, endTime);
            }
        }
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean hasAudio() {
        return audioMixer != null && audioMixer.getAudioCount() > 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Swaps dimensions for quarter-turn rotations: 1920×1080 at rotation 90 gives 1080×1920.
     */
    public Size getSize() {
        int width = getWidth();
        int height = getHeight();
        if (getRotation() % 180 != 0) {
            int t = width;
            width = height;
            height = t;
        }
        return new Size(width, height);
    }

    public long getDuration() {
        return duration;
    }

    public long getRangeLength() {
        return endTime - startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int estimateBitrate() {
        return decoder != null ? decoder.estimateBitrate() : -1;
    }

    public int getBitrate() {
        return decoder != null ? decoder.getBitrate() : -1;
    }

    /**
     * Loops see the flag only between frames, so the current step or sleep finishes first.
     */
    public void requestStop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * VIDEO only. While timestamps are collected, the oldest queued µs time is removed, which also
     * lets syncVideoFrames decode the next frame. An empty queue still updates the texture but
     * skips the listener.
     */
    @Override
    public void onFrameAvailable(final SurfaceTexture surface) {
        if (mediaType == MediaType.VIDEO) {
            long timeUs;
            if (collectTimestamps) {
                synchronized (pendingTimestamps) {
                    if (pendingTimestamps.size() <= 0) {
                        updateTexture(surface);
                        return;
                    }
                    try {
                        timeUs = pendingTimestamps.remove(0) * 1000L;
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateTexture(surface);
                        return;
                    }
                }
            } else {
                // Outside timestamp collection the time passed on is the decoder position in µs,
                // or -1 without a decoder.
                timeUs = decoder != null ? decoder.getCurrentTime() : -1;
            }
            updateTexture(surface);
            if (listener != null) {
                listener.onTextureFrame(surface, timeUs);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public long getCurrentTime() {
        if (mediaType == MediaType.VIDEO) {
            return decoder != null ? decoder.getCurrentTime() : 0;
        } else if (mediaType == MediaType.IMAGE_VIDEO) {
            return currentTime;
        } else {
            return 0;
        }
    }

    /**
     * While stopped, retries decodeStep up to 49 times with 5 ms sleeps until one returns true; a
     * running player breaks after the first failure. The second seek leaves the decoder at 0.
     */
    public void rewind() {
        if (mediaType == MediaType.VIDEO) {
            if (decoder == null) return;
            try {
                decoder.seekTo(0);
                // drain cached frames
                int drainAttempts = 50;
                while (--drainAttempts > 0 && !decoder.decodeStep()) {
                    if (stopped) {
                        Thread.sleep(5);
                    } else {
                        break;
                    }
                }
                decoder.seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (mediaType == MediaType.IMAGE_VIDEO) {
            // Image mode does not move the playhead here; it only re-announces the current
            // position.
            if (listener != null) {
                listener.onSeek(currentTime);
            }
        }
    }

    /**
     * Resets the image playhead and releases the decoder, mixer and listener; running loops end
     * when they next check stopped.
     */
    public void release() {
        stopped = true;
        currentTime = 0;
        resetDecoder();
    }
}
