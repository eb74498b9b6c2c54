package com.prilaren.capturer.core;

/**
 * The Java side of the native (JNI) crash capture: the native library installs the signal
 * handlers and calls onNativeCrash with the crash's message and native stack.
 */
public class NativeCapturer {

    private static final NativeCapturer INSTANCE = new NativeCapturer();

    private CrashListener nativeCrashListener;

    private boolean inited;

    public static NativeCapturer getInstance() {
        return INSTANCE;
    }

    public void doInit() {
        if (inited) {
            return;
        }
        try {
            System.loadLibrary("capturer");
            inited = nativeInit();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public void setNativeCrashListener(CrashListener listener) {
        nativeCrashListener = listener;
    }

    /** Called from native code on the crashing thread. */
    private void onNativeCrash(String message, String nativeStack) {
        CrashListener listener = nativeCrashListener;
        if (listener != null) {
            listener.onCrash(new NativeThrowable(message, nativeStack, Thread.currentThread().getStackTrace()));
        }
    }

    private native boolean nativeInit();
}
