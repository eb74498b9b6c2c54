package com.prilaren.xefx.jni;

/**
 * One sound that AudioMixer mixes: its file, where it lies in the source and in the mix, its
 * volume and speed. Times in microseconds.
 */
public class SoundInfo {
    public int id;
    public String path;
    public long start;
    public long end;
    public float volume;
    public float speed;
    public boolean fadeIn;
    public boolean fadeOut;
    public long totalDuration;

    public SoundInfo(int id, String path, long start, long end, float volume, float speed,
                     boolean fadeIn, boolean fadeOut, long totalDuration) {
        this.id = id;
        this.path = path;
        this.start = start;
        this.end = end;
        this.volume = volume;
        this.speed = speed;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.totalDuration = totalDuration;
    }
}
