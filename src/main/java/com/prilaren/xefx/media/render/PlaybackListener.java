/*
 * Callbacks a playback source sends for lifecycle changes, progress, and each decoded and rendered
 * frame.
 */
package com.prilaren.xefx.media.render;

public interface PlaybackListener {

  void onStart();

  void onProgress(long ms, long duration);

  void onFrameDecoded(long pms, long startMs, long offset, long duration);

  void onStop();

  void onError();

  void onPause();

  void onFrameRendered(long pms, long startMs, long offset, long duration);

  void onPrepared();

  void onFinish();

  void onResume();
}
