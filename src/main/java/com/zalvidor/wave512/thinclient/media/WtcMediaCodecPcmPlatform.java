package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Responsible for managing the encoding and decoding PCM audio stream with
 * the backend servers.
 */
public class WtcMediaCodecPcmPlatform extends WtcMediaCodecRawCopy
{
    private static final String TAG = WtcLog.TAG(WtcMediaCodecPcmPlatform.class);

    @Override
    public String getName()
    {
        // Only the name differs; sample rate, framing and byte copying are inherited from the raw
        // copy.
        return TAG;
    }
}
