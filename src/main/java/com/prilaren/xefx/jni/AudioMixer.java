package com.prilaren.xefx.jni;

/**
 * JNI side of the native sound mixer: sounds are added, changed and removed by id; after
 * prepare(time) each readNextFrame gives the next chunk of mixed 16-bit PCM.
 */
public class AudioMixer {
    static {
        System.loadLibrary("audiomixer");
    }

    public native int addSound(SoundInfo sound);

    public native int updateSound(SoundInfo sound);

    public native int deleteSound(int id);

    public native int getAudioCount();

    public native void prepare(long timeUs);

    public native byte[] readNextFrame(long timeUs);

    public native void destroy();
}
