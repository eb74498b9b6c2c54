/*
 * Exports a video to a file by driving the host preview drawer's player and GL renderer into a
 * muxer-backed encoder. startExport posts runExport to the host's render thread, which takes the
 * host's VideoPlayer as decoder, builds a MuxerWriter with a video encoder and an optional audio
 * encoder, wraps the encoder's input Surface in an EGL window surface and starts host rendering at
 * the export size. postDecode then plays the decoder from 0; each frame comes back through
 * onTextureFrame or onSeek, is drawn into the encoder surface and stamped with its time, while
 * audio frames go straight to the audio encoder. Completion, a decoder stop and a setup failure
 * all end in stop, which pauses the writer under lock and releases the encoder surface.
 */
package com.prilaren.xefx.media.render;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.prilaren.pluggingartifacts.video.encode.AudioEncoder;
import com.prilaren.pluggingartifacts.video.encode.VideoEncoder;
import com.prilaren.pluggingartifacts.video.muxer.MuxerWriter;

import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.media.decoder.VideoPlayer;
import com.prilaren.xefx.media.geometry.SurfaceSize;
import com.prilaren.xefx.media.gl.EglWindowSurface;
import com.prilaren.xefx.util.AspectRatioUtils;

import java.nio.ByteBuffer;

public class VideoExportDrawer implements VideoPlayer.VideoListener {
  /**
   * Guards the writer: notifyEncoder and stop both take it, so a frame notification and a pause
   * never run at the same time.
   */
  private final Object lock = new Object();
  private MediaInfo mediaInfo;
  private VideoPreviewDrawer host;
  private ExportListener listener;
  private VideoPlayer videoDecoder;
  private SurfaceSize exportSize;
  private EglWindowSurface encoderSurface;
  private Surface inputSurface;
  private MuxerWriter mediaWriter;
  /**
   * Content size in pixels: first the decoder size, swapped for 90 or 270 degrees, then the
   * aspect-fit rect inside the export size.
   */
  private int outWidth, outHeight;

  public VideoExportDrawer(VideoPreviewDrawer drawer) {
    this.host = drawer;
  }

  private void startEncoding(float volume) throws Exception {
    // Shares the host's EglCore, so frames rendered by the host can target the encoder's input
    // Surface.
    encoderSurface = new EglWindowSurface(host.getEglCore(), inputSurface, false);
    encoderSurface.makeCurrent();

    host.setFrameListener(null);
    host.applySize(exportSize.width, exportSize.height, volume);
    host.startRender();
  }

  public void startExport(MediaInfo mediaInfo,
                          final String path,
                          final int width,
                          final int height,
                          final float volume) {

    post(() -> runExport(mediaInfo, width, height, path, volume));
  }

  private void runExport(final MediaInfo mediaInfo,
                         final int width,
                         final int height,
                         final String path,
                         final float volume) {
    try {
      this.mediaInfo = mediaInfo;
      this.exportSize = new SurfaceSize();

      setupDecoder();

      // A zero in either dimension keeps the SurfaceSize defaults; either way setupPipeline then
      // replaces the size with the encoder's own width and height.
      if (width * height > 0) {
        this.exportSize.width = width;
        this.exportSize.height = height;
      }

      try {
        setupPipeline(path, this.exportSize.width, this.exportSize.height,
            this.videoDecoder.hasAudio());
      } catch (Exception e) {
        if (listener != null) {
          // The rethrow also triggers reset and stop(false) below, so a pipeline failure reports
          // onSetupFailed first and then reset.
          listener.onSetupFailed();
        }
        throw e;
      }

      startEncoding(volume);
    } catch (Exception e) {
      e.printStackTrace();
      if (listener != null) {
        listener.reset();
      }
      stop(false);
      return;
    }

    // Sent after encoding starts; ExportListener turns it into onEncoderReady.
    if (listener != null) {
      listener.onStop();
    }
  }

  public void postDecode(float speed, long delay) {
    post(() -> decodeFrame(speed, delay));
  }

  private void decodeFrame(float speed, long delay) {
    if (videoDecoder != null && mediaWriter != null) {
      // Decoding always restarts from 0. delay is passed on to play.
      videoDecoder.seekTo(0);
      videoDecoder.play(speed, delay, false, true);
    } else {
      Log.e("VideoExportDrawer", "run: videoDecoder is null");
    }
  }

  @Override
  public void onTextureFrame(SurfaceTexture st, long timeUs) {
    // timeUs is the frame time in microseconds and becomes the encoder presentation time.
    encodeFrame(timeUs);
  }

  @Override
  public void onEncodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {

  }

  private void encodeFrame(long timeUs) {
    try {
      encoderSurface.makeCurrent();
      host.renderFrame(exportSize.width, exportSize.height, true);
      notifyEncoder(timeUs);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void encodeFrameMs(long ms) {
    // Converts milliseconds to microseconds, for example 40 ms becomes 40000.
    encodeFrame(ms * 1000L);
  }

  private void setupDecoder() throws Exception {
    this.videoDecoder = host.getVideoPlayer();
    this.videoDecoder.setListener(this);
    this.videoDecoder.setVolume(mediaInfo.volume);

    this.outWidth = videoDecoder.getWidth();
    this.outHeight = videoDecoder.getHeight();

    // A quarter-turn rotation swaps the sides, e.g. a 1920x1080 stream at 90 degrees gives
    // outWidth 1080 and outHeight 1920.
    if (mediaInfo.degree == 90 || mediaInfo.degree == 270) {
      this.outWidth = videoDecoder.getHeight();
      this.outHeight = videoDecoder.getWidth();
    }
  }

  private void releaseEncoderSurface() {
    if (encoderSurface != null) {
      encoderSurface.release();
      encoderSurface = null;
    }
  }

  private void setupPipeline(String path, int width, int height, boolean hasAudio) throws Exception {
    VideoEncoder videoTrack = null;

    try {
      mediaWriter = new MuxerWriter(path);

      int bitrate = videoDecoder.getBitrate();
      // Falls back to estimateBitrate when getBitrate is -1.
      if (bitrate == -1) {
        bitrate = videoDecoder.estimateBitrate();
      }

      videoTrack = new VideoEncoder(mediaWriter, width, height, 25);
      AudioEncoder audioTrack = hasAudio ? new AudioEncoder(mediaWriter) : null;

      mediaWriter.setVideoEncoder(videoTrack);
      mediaWriter.setAudioEncoder(audioTrack);
      mediaWriter.stop(false);

      // The encoder's width and height replace the requested ones, so applySize and renderFrame
      // use the size the encoder was built with.
      exportSize.width = videoTrack.width;
      exportSize.height = videoTrack.height;

      // outWidth and outHeight become the rect that fits the media's size ratio inside the export
      // size.
      Rect rect = AspectRatioUtils.getFitRect(exportSize.width,
          exportSize.height, mediaInfo.getSizeRatio());

      outWidth = rect.width();
      outHeight = rect.height();

      inputSurface = videoTrack.getInputSurface();

    } catch (Exception e) {
      // The writer is paused with false and dropped; if the video track was already built it is
      // stopped first, then the exception goes back to runExport.
      if (mediaWriter != null) {
        if (videoTrack == null) {
          mediaWriter.pause(false);
          mediaWriter = null;
        } else {
          videoTrack.stop();
          mediaWriter.pause(false);
          mediaWriter = null;
        }
      }
      throw e;
    }
  }

  @Override
  public void onAudioFrame(byte[] audio, long timeUs) {
    try {
      // Audio is dropped when the media had no audio track, since no audio encoder was set then.
      if (mediaWriter != null && mediaWriter.getAudioEncoder() != null) {
        mediaWriter.getAudioEncoder().encodeFrame(audio, audio.length, timeUs);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onSeeking() {

  }

  @Override
  public void onSeek(long ms) {
    if (host == null) {
      return;
    }
    // Encoding is moved onto the render thread, where the EGL surfaces are used.
    host.postToRenderThread(() -> encodeFrameMs(ms));
  }

  public void notifyEncoder(long timeUs) throws Exception {
    if (encoderSurface == null) {
      Log.e("VideoExportDrawer", "notifyEncoder: encoderInputSurface is null");
      return;
    }

    // The presentation time must be set before swapBuffers, which hands the frame to the encoder.
    encoderSurface.setPresentationTime(timeUs);
    synchronized (lock) {
      mediaWriter.videoEncoder.notifyInput();
    }

    encoderSurface.swapBuffers();
  }

  @Override
  public void onSeekProgress(long time, long startMs, long startOffsetMs, long endMs) {

  }

  @Override
  public void onComplete() {
    // Pauses the writer with true, then sends onFinish once; the listener is cleared so later
    // events reach no one.
    stop(true);
    if (listener != null) {
      listener.onFinish();
      listener = null;
    }
  }

  @Override
  public void onProgress(long currentMs, long startMs, long startOffsetMs, long endMs) {
    if (host != null) {
      // The host's offset is the decoded time relative to startOffsetMs, e.g. 1500 with an offset
      // of 500 gives 1000.
      host.setStartOffset(currentMs - startOffsetMs);
      host.requestRender();
    }
    if (listener != null) {
      listener.onFrameDecoded(currentMs, startMs, startOffsetMs, endMs);
    }
  }

  public void setListener(ExportListener listener) {
    this.listener = listener;
  }

  public void post(Runnable r) {
    if (host == null) {
      return;
    }
    host.postToRenderThread(r);
  }

  @Override
  public void onStop() {
    if (listener != null) {
      // A decoder stop is reported as onError, which ExportListener maps to onCodecFailed; the
      // listener is then cleared.
      listener.onError();
      listener = null;
    }
    stop(false);
  }

  /**
   * mediaWriter is paused but not nulled, so a later call pauses it again; the encoder surface is
   * released and nulled.
   */
  public void stop(boolean interrupted) {
    synchronized (lock) {
      if (mediaWriter != null) {
        mediaWriter.pause(interrupted);
      }
    }

    releaseEncoderSurface();
  }

  public int getOutWidth() {
    // Reports the export size, not outWidth; 0 before the first runExport.
    return exportSize != null ? exportSize.width : 0;
  }

  public int getOutHeight() {
    return exportSize != null ? exportSize.height : 0;
  }

  @Override
  public void onRangeStart(long startMs, long startOffsetMs) {

  }

  public long getDuration() {
    return host != null ? host.getVideoDuration() : 0;
  }

  public void flushDecoder() {
    if (videoDecoder != null) {
      videoDecoder.requestStop();
    }
  }

  /**
   * Adds onSetupFailed, which is sent when the muxer or tracks cannot be set up.
   */
  public static abstract class ExportListener extends PlaybackAdapter {

    public abstract void onSetupFailed();

    // ExportController's names for the export events this drawer sends.

    public void onEncoderReady() {
    }

    /**
     * Overload with four arguments, separate from PlaybackAdapter's two-argument onProgress.
     */
    public void onProgress(long position, long duration, long start, long end) {
    }

    public void onComplete() {
    }

    public void onEncodeError() {
    }

    public void onCodecFailed() {
    }

    /**
     * runExport sends onStop once encoding has started, so here it means ready, not stopped.
     */
    @Override
    public void onStop() {
      onEncoderReady();
    }

    @Override
    public void onFrameDecoded(long position, long duration, long start, long end) {
      // Values arrive as currentMs, startMs, startOffsetMs and endMs from the decoder's
      // onProgress, whatever these parameter names say.
      onProgress(position, duration, start, end);
    }

    @Override
    public void onFinish() {
      onComplete();
    }

    @Override
    public void reset() {
      // reset is sent when runExport fails, after onSetupFailed if the pipeline was the cause.
      onEncodeError();
    }

    @Override
    public void onError() {
      // onError is sent when the decoder reports onStop.
      onCodecFailed();
    }
  }
}
