/*
 * Plays decoded speaker audio on Android at 16 kHz, mono, 16-bit PCM. The output stream is chosen
 * from preferences: routing 0 uses the music stream, and any other value uses the voice-call
 * stream. open() validates the player format, notifies the base class, and starts an AudioPlayer
 * on an "AudioPlayer" thread. That player's buffer callback pulls decoded audio through
 * dequeueDecoded. close() stops the player and interrupts its thread before the base class clears
 * the queue and notifies listeners. mSyncState guards the player thread.
 */
package com.zalvidor.wave512.thinclient.media;

import static com.zalvidor.wave512.thinclient.logging.WtcLog.*;
import static com.zalvidor.wave512.thinclient.logging.WtcLog.LOG_CATEGORIES.DATA;

import android.media.AudioManager;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

class WtcMediaDeviceSpeakerPlatform extends WtcMediaDeviceSpeaker
{
    private static final String TAG = TAG(WtcMediaDeviceSpeakerPlatform.class);

    private static final int AUDIO_PLAYER_SAMPLE_RATE = 16000;
    private static final int AUDIO_PLAYER_MAX_MULTIPLIER = 10;
    private static final int AUDIO_PLAYER_CHANNEL_CONFIG = android.media.AudioFormat.CHANNEL_OUT_MONO;
    private static final int AUDIO_PLAYER_ENCODING_FORMAT = android.media.AudioFormat.ENCODING_PCM_16BIT;

    private final Object mSyncState = new Object();

    private Thread mThreadAudioPlayer;
    private AudioPlayer mAudioPlayer;
    private WSDKPreferences mPreferences;
    private int mStreamType;

    /**
     * When ignoreAudio is true, frames written to this speaker are dropped from the start, until
     * allowAudio is called.
     */
    WtcMediaDeviceSpeakerPlatform(final WtcMediaCodec mediaDecoder, final WSDKPreferences preferences, final boolean ignoreAudio)
    {
        setMediaDecoder(mediaDecoder);
        this.mPreferences = preferences;
        this.mStreamType = (mPreferences.getAudioRouting() == 0)
            ? AudioManager.STREAM_MUSIC
            : AudioManager.STREAM_VOICE_CALL;

        if (ignoreAudio)
            ignoreAudio();
    }

    int getStreamType()
    {
        return mStreamType;
    }

    /**
     * A new stream type does not restart playback. The running thread is interrupted and
     * forgotten, so isOpen becomes false, and the next open() uses the new type.
     */
    void setStreamType(final int streamType)
    {
        if (streamType != mStreamType)
        {
            mStreamType = streamType;
            synchronized (mSyncState)
            {
                if (mThreadAudioPlayer != null)
                {
                    mThreadAudioPlayer.interrupt();
                    mThreadAudioPlayer = null;
                }
            }
        }
    }

    @Override
    public void setVolume(int level)
    {
        /* Nothing to do ... */
    }

    @Override
    public int getVolume()
    {
        return -1;
    }

    @Override
    public boolean isOpen()
    {
        synchronized (mSyncState)
        {
            return (mThreadAudioPlayer != null && mThreadAudioPlayer.isAlive());
        }
    }

    @Override
    protected void open()
        throws WtcMediaExceptionPlatform
    {
        try
        {
            debug(TAG, "+open()");
            synchronized (mSyncState)
            {
                try
                {
                    // Checked on every open() with the current stream type, since the type can
                    // change. The result is discarded, and a bad format propagates as
                    // IllegalArgumentException.
                    AudioPlayer.findMinBufferSizeInBytes(mStreamType, AUDIO_PLAYER_SAMPLE_RATE,
                            AUDIO_PLAYER_CHANNEL_CONFIG, AUDIO_PLAYER_ENCODING_FORMAT, AUDIO_PLAYER_MAX_MULTIPLIER);
                }
                catch (final IllegalArgumentException e)
                {
                    error(TAG, "Error calculating speaker buffer size", e, DATA);
                    throw e;
                }

                // The base class is notified before the player exists, so listeners see
                // onSpeakerOpening before any audio is pulled.
                super.open();

                mAudioPlayer = new AudioPlayer(
                    mStreamType,
                    AUDIO_PLAYER_SAMPLE_RATE,
                    AUDIO_PLAYER_CHANNEL_CONFIG,
                    AUDIO_PLAYER_ENCODING_FORMAT,
                    mPreferences)
                {
                    @Override
                    protected void onAudioPlayerStarted(final int bufferLength)
                    {
                    }

                    @Override
                    protected void onAudioPlayerStopped(final Exception error)
                    {
                    }

                    @Override
                    protected int onAudioPlayerGetBuffer(short[] bufferDecoded)
                        throws InterruptedException
                    {
                        int ret = dequeueDecoded(bufferDecoded);
                        // A dequeue timeout (-1) becomes 0, so the player receives an empty read
                        // instead of a negative count.
                        if (ret == -1) {
                            warn(TAG, "dequeueDecoded timeout (>75000ms)", DATA);
                            ret = 0;
                        }
                        return ret;
                    }
                };

                mThreadAudioPlayer = new Thread(mAudioPlayer, "AudioPlayer");
                mThreadAudioPlayer.start();
            }
        }
        finally
        {
            debug(TAG, "-open()");
        }
    }

    @Override
    public void close(boolean error)
    {
        try
        {
            debug(TAG, "+close(error=" + error + ")");
            synchronized (mSyncState)
            {
                if (mThreadAudioPlayer != null)
                {
                    // The player is stopped before its thread is interrupted, and only when a
                    // thread exists.
                    mAudioPlayer.stop();
                    mThreadAudioPlayer.interrupt();
                    mThreadAudioPlayer = null;
                }

                // Runs even when no player thread exists, so the queue is always cleared and the
                // listener always notified.
                super.close(error);
            }
        }
        finally
        {
            debug(TAG, "-close(error=" + error + ")");
        }
    }

    boolean isAudioStreaming()
    {
        // False whenever no player has been created.
        return mAudioPlayer != null && mAudioPlayer.isAudioStreaming();
    }
}
