/*
 * Mutes playback by wrapping every prepared listener so the player's volume is set to zero before
 * the caller's listener runs.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/** VideoView that plays without sound (tool and new-resource previews). */
public class MutedVideoView extends VideoView {

    public MutedVideoView(Context context) {
        super(context);
        // Installs the muting wrapper even when no caller ever sets a listener.
        setOnPreparedListener(null);
    }

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(null);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Each later listener also goes through this override, so replacing it keeps the mute.
        super.setOnPreparedListener(mp -> {
            mp.setVolume(0f, 0f);
            if (listener != null) listener.onPrepared(mp);
        });
    }

    /** Stops playback and frees the player. */
    public void release() {
        stopPlayback();
    }

    public void releasePlayer() {
        release();
    }
}
