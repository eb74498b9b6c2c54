package com.prilaren.xefx.jni;

/**
 * JNI side of the native audio reader used for music waveforms. A cropper whose file could not
 * be opened reports isDestroy().
 */
public class AudioCropper {
    static {
        System.loadLibrary("audiomixer");
    }

    private long handle;

    public AudioCropper(String path) {
        handle = nativeOpen(path);
    }

    public boolean isDestroy() {
        return handle == 0;
    }

    /** Seconds. */
    public double getDuration() {
        return nativeGetDuration(handle);
    }

    /** count peak samples between two times in microseconds. */
    public short[] getPCMArray(long startUs, long endUs, int count) {
        return nativeGetPCMArray(handle, startUs, endUs, count);
    }

    public void destroy() {
        if (handle != 0) {
            nativeDestroy(handle);
            handle = 0;
        }
    }

    private native long nativeOpen(String path);

    private native double nativeGetDuration(long handle);

    private native short[] nativeGetPCMArray(long handle, long startUs, long endUs, int count);

    private native void nativeDestroy(long handle);
}
