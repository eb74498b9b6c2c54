/*
 * Drives a video or photo preview: it owns a GL render thread (GlHandler), a decoder
 * (VideoPlayer), an optional AudioTrackPlayer and a lazily started seek thread, and draws through
 * the inherited EffectRenderer pipeline. Setting a source replaces the decoder, posts the picture
 * load and then the decoder setup to the render thread, and builds the audio player. Decoder
 * callbacks request GL draws or write audio only while paused is false, which holds from
 * onSurfaceRecreated until releaseAll. Effect setters end in onEffectChanged, which redraws the
 * current frame when the decoder is not running. Most callbacks are passed on to one
 * PlaybackListener.
 */
package com.prilaren.xefx.media.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.View;

import com.prilaren.xefx.bean.BlendImage;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.media.audio.AudioTrackPlayer;
import com.prilaren.xefx.media.decoder.VideoPlayer;
import com.prilaren.xefx.media.geometry.SurfaceSize;
import com.prilaren.xefx.media.geometry.UriPathUtil;
import com.prilaren.xefx.media.gl.EglCore;
import com.prilaren.xefx.media.shader.MaskShader;
import com.prilaren.xefx.media.view.SimpleSurfaceView;
import com.prilaren.xefx.util.AspectRatioUtils;
import com.prilaren.xefx.util.BitmapUtils;

import java.nio.ByteBuffer;
import java.util.List;

public class VideoPreviewDrawer extends EffectRenderer
        implements SurfaceHolder.Callback, VideoPlayer.VideoListener, GlHandler.Listener {
    private static final String TAG = "VideoPreviewDrawer";

    private GlHandler glHandler;
    private HandlerThread seekThread;
    private Handler seekHandler;

    private VideoPlayer videoDecoder;
    private AudioTrackPlayer audioPlayer;

    private PlaybackListener frameListener;

    private boolean surfaceReady = false;

    /**
     * Volatile because decoder callbacks such as onAudioFrame and onTextureFrame read it, while
     * onSurfaceRecreated and releaseAll write it.
     */
    private volatile boolean paused = true;

    /**
     * Both factors start at 1, so the first call to either LUT setter alone sets the intensity to
     * the value given.
     */
    private float lutOpacity = 1f;
    private float lutStrength = 1f;

    public VideoPreviewDrawer(SimpleSurfaceView surfaceView) {
        super();
        // The GL handler must exist before the view can call surfaceCreated on this object, so it
        // is built before the listener is registered.
        initRenderer();
        surfaceView.setViewListener(this);
    }

    private void initRenderer() {
        glHandler = new GlHandler();
        glHandler.setListener(this);
        glHandler.requestCreate();
    }

    /**
     * The decoder setup is posted to the render thread, while the audio player is built at once on
     * the calling thread.
     */
    private void onSourceReady() {
        postPrepareDecoder();
        createAudioPlayer();
    }

    private void createAudioPlayer() {
        // Any earlier player is stopped and released first, so only one AudioTrackPlayer is ever
        // held.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        try {
            if (videoDecoder != null && videoDecoder.hasAudio()) {
                audioPlayer = new AudioTrackPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postPrepareDecoder() {
        postToRenderThread(this::prepareDecoder);
    }

    private void startSeekThread() {
        // The thread is built once and reused, so every seek and rewind runs in order on one
        // looper.
        if (seekHandler == null) {
            seekThread = new HandlerThread("SeekThread");
            seekThread.start();
            seekHandler = new Handler(seekThread.getLooper());
        }
    }

    private void releaseVideoDecoder() {
        if (videoDecoder != null) {
            // The decoder is asked to stop before it is released, and the field is cleared so the
            // null checks elsewhere treat it as gone.
            videoDecoder.requestStop();
            videoDecoder.release();
            videoDecoder = null;
        }
    }

    /**
     * Runs on the render thread, as releasePlayer posts it there. Paused and surfaceReady are
     * cleared first so decoder callbacks that arrive during teardown stop queuing draws and audio,
     * queued GL work is dropped, and the GL context is destroyed only after super.release().
     */
    private void releaseAll() {
        paused = true;
        surfaceReady = false;
        pauseRenderer();
        releaseVideoDecoder();
        if (seekThread != null) {
            seekThread.quit();
            seekThread = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        super.release();
        if (glHandler != null) {
            glHandler.requestDestroy();
        }

        frameListener = null;
    }

    private void renderCurrentFrame() {
        try {
            // Only a stopped decoder needs a manual redraw, since a running one triggers draws
            // through onTextureFrame. The false flag differs from the true that onDrawFrame passes
            // for a decoded frame.
            if (videoDecoder != null && !videoDecoder.isRunning()) {
                renderFrame(surfaceSize.width, surfaceSize.height, false);
                // A manual draw must present its own buffer, because no frame callback will do it.
                glHandler.getWindowSurface().swapBuffers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rewindPlayer() {
        if (videoDecoder != null) {
            videoDecoder.rewind();
        }
    }

    /**
     * Runs on the render thread through postPrepareDecoder, so the decoder is prepared against
     * bgTexture in the GL thread's context; a second call on a prepared decoder does nothing.
     */
    private void prepareDecoder() {
        if (videoDecoder == null) {
            Log.e(TAG, "prepareDecode: VideoDecoder is null");
            return;
        }
        if (videoDecoder.isPrepared()) {
            return;
        }
        try {
            videoDecoder.setListener(this);
            videoDecoder.prepareDecoder(bgTexture);
        } catch (Exception e) {
            Log.e(TAG, "prepareDecoder: decoder prepare failed");
            e.printStackTrace();
        }
    }

    private void decodeImage(MediaType type, String path, Context context) {
        Bitmap bitmap = null;
        // Only a photo source loads a bitmap; for a video initPipeline receives null. A local URI
        // is read through the Context, and any other non-null path is read from the file.
        if (type == MediaType.IMAGE_VIDEO) {
            if (UriPathUtil.isLocalUri(path)) {
                bitmap = BitmapUtils.loadBitmap(context, Uri.parse(path), 0, 0);
            } else if (path != null) {
                bitmap = BitmapUtils.decodeFileScaled(path, 0, 0);
            }
        }
        initPipeline(bitmap);
    }

    private void seekVideoFrame(long timeUs, boolean accurateSeek) {
        // A seek is made only on a live, stopped decoder; otherwise the request is dropped.
        if (!paused && videoDecoder != null && videoDecoder.isStopped()) {
            videoDecoder.seekWithSync(timeUs, accurateSeek);
        }
    }

    public VideoPlayer getVideoPlayer() {
        return videoDecoder;
    }

    public void resetSounds() {
        if (videoDecoder == null) {
            return;
        }
        videoDecoder.setListener(this);
        videoDecoder.clearSounds();
        videoDecoder.setVolume(1.0f);
    }

    /**
     * Acts only while paused is false, and neither this nor pause() changes that flag; the decoder
     * restarts only if it is stopped.
     */
    public void resume() {
        if (paused) {
            return;
        }

        if (audioPlayer != null) {
            audioPlayer.play();
        }
        if (videoDecoder != null && videoDecoder.isStopped()) {
            videoDecoder.playFrom(1.0f, true, false);
        }
    }

    public void pause() {
        if (paused) {
            return;
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (videoDecoder != null) {
            videoDecoder.requestStop();
        }
    }

    /**
     * Like pause(), but it also clears queued GL messages, so pending draws are
     * discarded.
     */
    public void pauseAndClearDraws() {
        if (paused) {
            return;
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (videoDecoder != null) {
            videoDecoder.requestStop();
        }
        pauseRenderer();
    }

    /**
     * The rewind is queued on the seek thread behind any pending seeks, and the thread is started
     * first if needed.
     */
    public void requestRewind() {
        startSeekThread();
        seekHandler.post(this::rewindPlayer);
    }

    public void resetAll() {
        // Drops only the queued seeks and rewinds; a seek already running on the seek thread is
        // not interrupted.
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(null);
        }
    }

    public long getCurrentTime() {
        return videoDecoder != null ? videoDecoder.getCurrentTime() : 0;
    }

    public long getVideoDuration() {
        // Returns the length of the decoder's range, not of the whole source; getDuration()
        // reports the full length.
        return videoDecoder == null ? 0 : videoDecoder.getRangeLength();
    }

    public long getEndTime() {
        return videoDecoder != null ? videoDecoder.getEndTime() : 0;
    }

    @Override
    public void onContextCreated() {
        if (frameListener != null) {
            frameListener.onStart();
        }
    }

    public long getStartTime() {
        return videoDecoder != null ? videoDecoder.getStartTime() : 0;
    }

    @Override
    public void onSurfaceRecreated() {
        Log.e(TAG, "onGLSurfaceCreated: ");
        // Both flags open the gate for decoder callbacks, so frames start to draw once the GL
        // surface exists.
        surfaceReady = true;
        paused = false;
        if (frameListener != null) {
            frameListener.onPrepared();
        }
    }

    /**
     * Clears queued GL messages, so pending draws are discarded; the decoder keeps running.
     */
    public void pauseRenderer() {
        if (glHandler != null) {
            glHandler.clearMessages();
        }
    }

    @Override
    public void onSurfaceReleased() {
        Log.e(TAG, "onGLSurfaceDestroyed: ");
        if (frameListener != null) {
            frameListener.onResume();
        }
    }

    public void releasePlayer() {
        postToRenderThread(this::releaseAll);
    }

    @Override
    public void onContextDestroyed() {
        Log.e(TAG, "onGLContextShutdown: ");
        if (frameListener != null) {
            frameListener.onError();
        }
    }

    public int addSoundFromUri(Context context, Uri uri, long start, long end, long mark, float volume) {
        if (videoDecoder == null) {
            return -1;
        }
        return videoDecoder.addSoundFromUri(context, uri, start, end, mark, volume);
    }

    /**
     * Returns -1 when no decoder exists, as addSoundFromUri() does.
     */
    public int addSoundFromPath(String path, long start, long end, long mark, float volume) {
        if (videoDecoder == null) {
            return -1;
        }
        return videoDecoder.addSoundFromPath(path, start, end, mark, volume);
    }

    @Override
    public void onSeeking() {
        if (frameListener != null) {
            frameListener.onStop();
        }
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        onEffectChanged();
    }

    @Override
    public void onSeek(long timestamp) {
        // A draw with a null texture keeps the last transform matrix, since onDrawFrame reads the
        // matrix only from a non-null texture.
        if (!paused && glHandler != null && !primaryVideoReady) {
            glHandler.requestDraw(null);
        } else {
            Log.e(TAG, "onImageFrameAvailable: " + primaryVideoReady);
        }
    }

    @Override
    public void onRangeStart(long timeUs, long loopCount) {
        if (frameListener != null) {
            frameListener.onProgress(timeUs, loopCount);
        }
    }

    @Override
    public void onProgress(long timeUs, long duration, long loopCount,
                           long frameInterval) {

        // Stores timeUs minus loopCount as the offset (timeUs 500000 with loopCount 2 stores
        // 499998), then passes that stored value to the inherited one-argument seekTo.
        setStartOffset(timeUs - loopCount);
        seekTo(timestamp);
        if (frameListener != null) {
            frameListener.onFrameDecoded(timeUs, duration, loopCount, frameInterval);
        }
    }

    /**
     * With synchronize set, pending seeks are dropped first, so only this latest target runs, and
     * the same flag asks the decoder for an accurate seek.
     */
    public void seekTo(long progress, boolean synchronize) {
        startSeekThread();
        if (synchronize) {
            resetAll();
        }
        seekHandler.post(() -> seekVideoFrame(progress, synchronize));
    }

    /**
     * The order is the same for every source setter: drop the old decoder, create the new one,
     * post the picture load, then post the decoder setup, so the load is queued on the render
     * thread ahead of prepareDecoder.
     */
    public void setVideoUri(Context context, Uri uri, float volume) throws Exception {
        releaseVideoDecoder();
        videoDecoder = VideoPlayer.create(context, uri, volume);

        loadImageAsync(MediaType.VIDEO, context, uri.toString());
        onSourceReady();
    }

    public void setImageUri(Context context, Uri uri, int width, int height, long durationUs) throws Exception {
        releaseVideoDecoder();
        videoDecoder = VideoPlayer.createImageVideo(width, height, durationUs);

        loadImageAsync(MediaType.IMAGE_VIDEO, context, uri.toString());
        onSourceReady();
    }

    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        try {
            if (texture != null) {
                // Copies the SurfaceTexture's transform into the inherited texMatrix before
                // drawing, so the frame is sampled with its current orientation.
                texture.getTransformMatrix(texMatrix);
            }
            renderFrame(surfaceSize.width, surfaceSize.height, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextureFrame(SurfaceTexture texture, long timeUs) {
        // Frames are drawn only while the preview is live and primaryVideoReady is false;
        // otherwise the frame is only logged and no draw is queued.
        if (!paused && glHandler != null && !primaryVideoReady) {
            glHandler.requestDraw(texture);
        } else {
            Log.e(TAG, "onVideoFrameAvailable: " + primaryVideoReady);
        }
    }

    protected void loadImageAsync(MediaType type, Context context, String path) {
        postToRenderThread(() -> decodeImage(type, path, context));
    }

    public void setFrameListener(PlaybackListener listener) {
        frameListener = listener;
    }

    @Override
    public void postToRenderThread(Runnable runnable) {
        // With no GL handler the task is silently dropped.
        if (glHandler != null) {
            glHandler.post(runnable);
        }
    }

    public void setVideoPath(String path, float volume) throws Exception {
        releaseVideoDecoder();
        videoDecoder = VideoPlayer.createFromPath(path, volume);

        loadImageAsync(MediaType.VIDEO, null, path);
        onSourceReady();
    }

    @Override
    public void setImage(String path, int textureId) {
        super.setImage(path, textureId);
        onEffectChanged();
    }

    public void setImagePath(String path, int width, int height, long durationUs) throws Exception {
        releaseVideoDecoder();
        videoDecoder = VideoPlayer.createImageVideo(width, height, durationUs);

        loadImageAsync(MediaType.IMAGE_VIDEO, null, path);
        onSourceReady();
    }

    /** A photo's video takes a new length: only its decoder is made again; picture and effects stay. */
    public void setImageDuration(int width, int height, long durationUs) throws Exception {
        releaseVideoDecoder();
        videoDecoder = VideoPlayer.createImageVideo(width, height, durationUs);
        onSourceReady();
    }

    @Override
    public void onAudioFrame(byte[] bytes, long timeUs) {
        // Audio arriving while paused, or before the track is initialized, is dropped rather than
        // buffered.
        if (!paused && audioPlayer != null && audioPlayer.isInitialized()) {
            audioPlayer.writeData(bytes);
        }
    }

    @Override
    public void onEncodedFrame(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
    }

    @Override
    public void onComplete() {
        // The videos are rewound before the listener hears onFinish, so a listener that restarts
        // playback starts from the beginning.
        rewindVideos();
        if (frameListener != null) {
            frameListener.onFinish();
        }
    }

    @Override
    public void setLookupTexture(String path, boolean withAlpha) {
        super.setLookupTexture(path, withAlpha);
        onEffectChanged();
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        onEffectChanged();
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        onEffectChanged();
    }

    public void applySize(int width, int height, float scale) {
        // The surface keeps its full size, while the drawn content is set to the rectangle that
        // fits the source's aspect ratio inside it.
        surfaceSize = new SurfaceSize(0, 0, width, height);
        Rect rect = AspectRatioUtils.getFitRect(width, height, getSourceAspectRatio(), 0.001f);
        setSize(rect.width(), rect.height(), scale);
    }

    public void setRange(long start, long end) {
        if (videoDecoder == null) {
            return;
        }
        videoDecoder.setRange(start, end);
    }

    @Override
    public void onSeekProgress(long timeUs, long duration, long loopCount, long frameInterval) {
        setStartOffset(timeUs - loopCount);

        if (frameListener != null) {
            frameListener.onFrameRendered(timeUs, duration, loopCount, frameInterval);
        }
    }

    @Override
    public void removeRenderThreadTask(Runnable runnable) {
        if (glHandler == null) {
            return;
        }
        glHandler.cancel(runnable);
    }

    @Override
    public void releaseInputs(boolean all) {
        super.releaseInputs(all);
        onEffectChanged();
    }

    @Override
    public void setVideo(String path, int textureId) {
        super.setVideo(path, textureId);
    }

    public void setSeekPosition(long timeUs) {
        // Unlike seekTo, this seeks on the calling thread after dropping queued seeks, and it does
        // nothing while paused or without a decoder.
        if (videoDecoder == null || paused) {
            return;
        }
        resetAll();
        videoDecoder.seekTo(timeUs);
    }

    public void setPrimaryVideoReady(boolean ready) {
        primaryVideoReady = ready;
    }

    @Override
    protected void onEffectChanged() {
        // While the decoder runs the next decoded frame shows the change, so a redraw is posted
        // only when it is stopped.
        if (videoDecoder != null && !videoDecoder.isRunning()) {
            postToRenderThread(this::renderCurrentFrame);
        }
    }

    @Override
    public void onStop() {
        if (frameListener != null) {
            frameListener.onPause();
        }
    }

    public void setStartOffset(long timestamp) {
        // Writes the inherited timestamp field, which onProgress then passes to seekTo.
        this.timestamp = timestamp;
    }

    public void setVideoVolume(float volume) {
        if (videoDecoder != null) {
            videoDecoder.setVolume(volume);
        }
    }

    public void setAudioVolume(float volume) {
        if (audioPlayer != null) {
            audioPlayer.setVolume(volume);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "surfaceCreated: ");
        if (glHandler != null) {
            glHandler.requestRecreateSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(TAG, "surfaceChanged: ");
        applySize(width, height, 1.0f);
    }

    /**
     * surfaceReady is cleared before the release request, so isSurfaceReady() reports false at
     * once.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG, "surfaceDestroyed: ");
        // Cleared here on the UI thread rather than after the GL release, so callers see the
        // surface as gone before the render thread has acted.
        surfaceReady = false;
        if (glHandler != null) {
            glHandler.requestRelease();
        }
    }

    public EglCore getEglCore() {
        return glHandler != null ? glHandler.getEglCore() : null;
    }

    public long getDuration() {
        return videoDecoder != null ? videoDecoder.getDuration() : 0L;
    }

    public Size getSourceSize() {
        // With no decoder a 1x1 size is returned, so the aspect ratio becomes 1 instead of a
        // division by zero.
        return videoDecoder != null ? videoDecoder.getSize() : new Size(1, 1);
    }

    public float getSourceAspectRatio() {
        Size sourceSize = getSourceSize();
        // The float cast avoids integer division: 1920x1080 gives 1.7778, where int division would
        // give 1.
        return sourceSize.getWidth() / (float) sourceSize.getHeight();
    }

    public boolean isPlaying() {
        return videoDecoder != null && videoDecoder.isRunning();
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    // The names the edit panels and the export use for the renderer's setters. Each change is
    // followed by requestRender(), so a paused preview shows it.

    public void requestRender() {
        onEffectChanged();
    }

    public void applyChanges() {
        requestRender();
    }

    public void startRender() {
        requestRender();
    }

    public void updateDispersion(Bitmap src, Bitmap mask, Dispersion dispersion) {
        setDispersionMasks(mask, src, dispersion);
    }

    public void setTrimRange(long start, long end) {
        setRange(start, end);
    }

    public int startDecodeRange(Context context, Uri uri, long start, long end, long mark, float volume) {
        return addSoundFromUri(context, uri, start, end, mark, volume);
    }

    public int startDecodePath(String path, long start, long end, long mark, float volume) {
        return addSoundFromPath(path, start, end, mark, volume);
    }

    public void setLut(String path) {
        setLookupTexture(path, true);
    }

    /** The effect LUT's intensity is its opacity times its strength. */
    public void setLutOpacity(float opacity) {
        lutOpacity = opacity;
        // Opacity 0.5 with strength 0.8 gives intensity 0.4; the overridden setIntensity then
        // posts a redraw.
        setIntensity(lutOpacity * lutStrength);
    }

    public void setLutStrength(float strength) {
        lutStrength = strength;
        setIntensity(lutOpacity * lutStrength);
    }

    public void setEffectBlendImages(List<BlendImage> images) {
        setOverlayImages(images);
        requestRender();
    }

    public void setOverlayShader(String shaderName) {
        setLutEffect(shaderName);
        requestRender();
    }

    public void setLayerShader(String shaderName, boolean sdVersion, float scale) {
        setEffectFilter(shaderName, sdVersion, scale);
        requestRender();
    }

    public void setShaderParams(MaskShader.ShaderKind kind, float[] params) {
        setShaderMask(kind, params);
        requestRender();
    }

    public void setHazyParams(float[] params) {
        setLutMatrix(params);
        requestRender();
    }

    public void setGrainParams(float[] params) {
        setOverlayMatrix(params);
        requestRender();
    }

    public void setOverlayLayer(View layer) {
        setDrawView(layer);
        requestRender();
    }

    public void setOverlayAffected(boolean affected) {
        setOverlayEnabled(affected);
        requestRender();
    }

    public void clearEffects() {
        releaseEffects();
        requestRender();
    }

    @Override
    public void setMask(Bitmap mask) {
        super.setMask(mask);
        requestRender();
    }

    public void setSkyMask(Bitmap mask) {
        // setMask already ends in requestRender, so no extra call is needed here.
        setMask(mask);
    }

    /** Shows the photo or video without its sky layer. */
    public void setShowOriginal(boolean original) {
        // Only true does anything: it releases the inputs through releaseInputs(true), which
        // redraws; false leaves the current inputs as they are.
        if (original) {
            releaseInputs(true);
        }
    }

    /** A still sky image, in a blend mode. */
    public void setVideoPath(String imagePath, int blendMode) {
        setImage(imagePath, blendMode);
    }

    public void setSkyVideoPath(String videoPath, int blendMode) {
        // The setVideo override does not call onEffectChanged, so the redraw is requested here.
        setVideo(videoPath, blendMode);
        requestRender();
    }

    /** The sky's lookup table, of a layout type. */
    public void setLutPath(String path, int lutType) {
        setOverlayImage(path, lutType);
        requestRender();
    }

    public void setLutIntensity(float intensity) {
        // The overridden setScaleX already posts a redraw, as setScaleY does for the sky intensity
        // below.
        setScaleX(intensity);
    }

    public void setSkyIntensity(float intensity) {
        setScaleY(intensity);
    }
}
