package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video player of the tutorial dialog: the platform VideoView with release().
 */
public class VideoTextureBestView extends VideoView {

    public VideoTextureBestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        stopPlayback();
    }
}
