/*
 * Streams raw PCM to an AudioTrack fixed at 44100 Hz, stereo and 16-bit, using the smallest buffer
 * the platform reports for that format. Callers play, then push bytes with writeData, which in
 * stream mode waits until the bytes are queued. stop halts playback and discards pending bytes.
 * release stops and frees the track, after which play and stop only log, setVolume returns, and
 * isInitialized reports false.
 */
package com.prilaren.xefx.media.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioTrackPlayer
{
    private final static String TAG = AudioTrackPlayer.class.getSimpleName();

    private AudioTrack track;
    private float volume;

    public AudioTrackPlayer() throws Exception
    {
        int sampleRateInHz = 44100;
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // getMinBufferSize gives the smallest buffer the platform accepts for this rate, channel
        // layout and encoding.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRateInHz,
                channelConfig,
                audioFormat,
                bufferSize,
                AudioTrack.MODE_STREAM);

        track.setStereoVolume(1.0f, 1.0f);
        volume = 1.0f;
    }

    public void play()
    {
        if (track == null)
        {
            Log.e(TAG, "play: audioTrack is null");
            return;
        }

        try
        {
            track.play();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setVolume(float volume)
    {
        if (track == null) return;

        // Clamps the value to [0, 1] and stores the clamped value; for example, 1.5 becomes 1 and
        // -0.2 becomes 0.
        volume = Math.min(1f, Math.max(0f, volume));
        this.volume = volume;
        track.setStereoVolume(volume, volume);
    }

    public void writeData(byte[] data)
    {
        try
        {
            // Writes the whole array in one call; an IllegalStateException from the track is
            // printed and the bytes are dropped.
            track.write(data, 0, data.length);
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    public void stop()
    {
        if (track == null)
        {
            Log.e(TAG, "play: audioTrack is null");
            return;
        }

        try
        {
            track.stop();
            // flush after stop discards bytes written but not yet played, so the next play starts
            // from newly written data.
            track.flush();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isInitialized()
    {
        // True only while the track exists and its native setup succeeded; a track can be non-null
        // yet in another state.
        return track != null && track.getState() == AudioTrack.STATE_INITIALIZED;
    }

    public void release()
    {
        if (track != null)
        {
            try
            {
                track.stop();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            track.release();
            track = null;
        }
    }
}
