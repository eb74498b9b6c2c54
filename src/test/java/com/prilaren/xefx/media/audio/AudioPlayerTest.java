/*
 * Checks that AudioPlayer turns a start time in microseconds into a MediaPlayer position in
 * milliseconds, starts playback, stops, starts again from a new point, and that after release a
 * start leaves the player ended.
 */
package com.prilaren.xefx.media.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /** Music preview: play from a start point, stop, and play again from another. */
    @Test
    public void playsFromTheStartPointAgainAfterAStop() throws Exception {
        String path = "/sdcard/music/song.mp3";
        // Registers a 60 s clip for the path so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // Captures the shadow of the MediaPlayer that AudioPlayer creates in its constructor.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadowPlayer) -> created[0] = shadowPlayer);
        AudioPlayer player = new AudioPlayer(path);
        ShadowMediaPlayer shadow = created[0];

        // 2_500_000 µs becomes a position of 2500 ms.
        player.start(2_500_000L);
        // Runs the callbacks posted to the main looper so that the start has taken effect before
        // the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(2500, shadow.getCurrentPositionRaw());

        player.stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadow.getState());
        player.start(10_000_000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(10_000, shadow.getCurrentPositionRaw());

        player.release();
        player.start(0);
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }
}
