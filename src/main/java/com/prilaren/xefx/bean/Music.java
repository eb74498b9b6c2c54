package com.prilaren.xefx.bean;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

/** The track set on the video: its file, where it starts in the track and in the video, and its volume. */
public class Music {
    public String path;
    public String fileName;
    public String category;
    public boolean free;
    public boolean fromPhone;
    public long durationUs;
    public long durationInVideo;
    public long starTimeUs;
    public long startInVideoUs;
    public float volume = 1f;

    public Music instanceCopy() {
        Music copy = new Music();
        copy.path = path;
        copy.fileName = fileName;
        copy.category = category;
        copy.free = free;
        copy.fromPhone = fromPhone;
        copy.durationUs = durationUs;
        copy.durationInVideo = durationInVideo;
        copy.starTimeUs = starTimeUs;
        copy.startInVideoUs = startInVideoUs;
        copy.volume = volume;
        return copy;
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        EventTracker.sendResEvent(mediaType, "music", category + "_" + fileName, action);
    }
}
