package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Responsible for managing the encoding and decoding AMR audio stream with
 * the backend servers.
 */
public class WtcMediaCodecAmrPlatform extends WtcMediaCodecRawCopy
{
    private static final String TAG = WtcLog.TAG(WtcMediaCodecAmrPlatform.class);

    @Override
    public String getName()
    {
        // The name reported is this class's log tag.
        return TAG;
    }

    @Override
    public int getSampleRate()
    {
        return 8000;
    }

    /**
     * Provides the byte count for a duration: half the minimum buffer size.
     *
     * @param milliseconds the number of milliseconds.
     * @param minbuffSize the minimum buffer size.
     */
    @Override
    public int getByteCountForDuration(int milliseconds, int minbuffSize)
    {
        // The duration is ignored: a minimum buffer of 4096 gives 2048.
        return minbuffSize / 2;
    }

    /**
     * @return the number of milliseconds per frame.
     */
    @Override
    public int getMillisecondsPerFrame()
    {
        return 20;
    }

    /**
     * A 20ms frame translates to 320 bytes (160 short integers).
     *
     * @return the number of bytes (2 bytes per short integer) in 20 mS.
     */
    @Override
    public int getBytesPerFrame()
    {
        return 320;
    }

    @Override
    protected boolean initialize()
    {
        // There is no native setup, so this always reports success.
        return true;
    }

    @Override
    public void close()
    {
    }
}
