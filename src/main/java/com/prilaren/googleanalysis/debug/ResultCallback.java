package com.prilaren.googleanalysis.debug;

/** Receives a DebugRecorder result on the recorder's thread. */
public interface ResultCallback<T> {
    void onResult(T result);
}
