/*
 * Listener told once at start, then given progress against a total.
 */
package com.prilaren.xefx.util.callback;

/**
 * description ：progress callback
 */
public interface ProgressCallback {
    void onStart();

    void onProgress(int progress,int total);
}
