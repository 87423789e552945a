package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

/**
 * Responsible for providing the microphone.
 */
public class WtcMediaDeviceFactory
{
    private WtcMediaCodec mAudioCodec;
    private WSDKPreferences mPreferences;

    /**
     * The factory requires a Media Codec and WSDKPreferences to provide an
     * object to which a microphone delegates.
     *
     * @param audioCodec an initialized method of encoding and decoding audio.
     * @param preferences configuration passed to the microphone.
     */
    public WtcMediaDeviceFactory(WtcMediaCodec audioCodec, WSDKPreferences preferences) throws IllegalArgumentException
    {
        // Both values are stored as given; each microphone gets whatever codec is current when it
        // is created.
        mAudioCodec = audioCodec;
        mPreferences = preferences;
    }

    public WtcMediaCodec getAudioCodec()
    {
        return mAudioCodec;
    }

    public void setAudioCodec(WtcMediaCodec audioCodec)
    {
        // Affects only microphones created after this call.
        mAudioCodec = audioCodec;
    }

    /**
     * Creates a microphone instance.
     */
    public WtcMediaDeviceMicrophonePlatform createMicrophone()
    {
        // Each call builds a new microphone.
        return new WtcMediaDeviceMicrophonePlatform(mAudioCodec, mPreferences);
    }
}
