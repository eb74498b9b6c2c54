/*
 * Wraps an Android MediaPlayer for one audio source, given either as a Context plus Uri or as a
 * path. A constructor sets the data source, and if that fails it releases the player and rethrows.
 * start prepares, seeks to a microsecond offset and plays; stop halts playback; release frees the
 * player. After release, every other call logs or returns without effect. Public methods are
 * synchronized, and two volatile flags record whether a source is set and whether playback is
 * running.
 */
package com.prilaren.xefx.media.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class AudioPlayer
{
    private static final String TAG = AudioPlayer.class.getSimpleName();

    private MediaPlayer player;
    private volatile boolean sourceSet;
    private volatile boolean playing;

    public AudioPlayer(Context context, Uri uri) throws Exception
    {
        release();

        player = new MediaPlayer();
        try
        {
            player.setDataSource(context, uri);
            sourceSet = true;
        } catch (Exception e)
        {
            e.printStackTrace();
            // A failed setDataSource releases the new player before the exception propagates, so
            // no native player is left open.
            release();
            throw e;
        }
    }

    public AudioPlayer(String path) throws Exception
    {
        release();

        player = new MediaPlayer();
        try
        {
            player.setDataSource(path);
            sourceSet = true;
        } catch (Exception e)
        {
            e.printStackTrace();
            release();
            throw e;
        }
    }

    public synchronized void stop()
    {
        if (player == null)
        {
            Log.e(TAG, "prepare: player is null");
            return;
        }

        // Stopping while not playing does nothing, so repeated stop calls leave MediaPlayer state
        // alone.
        if (!playing) return;
        try
        {
            playing = false;
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setVolume(float volume)
    {
        if (player == null) return;

        try
        {
            player.setVolume(volume, volume);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void start(long startUs)
    {
        if (player == null)
        {
            Log.e(TAG, "start: player is null");
            return;
        }

        if (playing)
        {
            Log.e(TAG, "start: playing");
            return;
        }

        if (!sourceSet)
        {
            Log.e(TAG, "play: sourceSet = false");
            return;
        }

        try
        {
            // prepare runs on every start because MediaPlayer must be prepared again after stop.
            // startUs is in microseconds, so 2_500_000 seeks to 2500 ms.
            playing = true;
            player.prepare();
            player.seekTo((int)(startUs / 1000));
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // If prepare, seek or start fails, playing is cleared so a later start can try again.
            playing = false;
        }
    }

    public synchronized void release()
    {
        if (player == null) return;
        try
        {
            sourceSet = false;
            player.release();
            player = null;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
