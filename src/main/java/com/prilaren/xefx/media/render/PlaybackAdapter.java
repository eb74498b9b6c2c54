/*
 * Implements every PlaybackListener callback with an empty body, so subclasses override only the
 * events they need.
 */
package com.prilaren.xefx.media.render;

public class PlaybackAdapter implements PlaybackListener {
  @Override
  public void onStart() {

  }

  @Override
  public void onProgress(long ms, long duration) {
  }

  @Override
  public void onFrameDecoded(long pms, long startMs, long offset, long duration) {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onError() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onFrameRendered(long pms, long startMs, long offset, long duration) {

  }

  @Override
  public void onPrepared() {

  }

  @Override
  public void onFinish() {

  }

  @Override
  public void onResume() {

  }

  /**
   * Extra hook outside PlaybackListener, empty here; subclasses can override it like the
   * callbacks.
   */
  public void reset() {

  }
}
