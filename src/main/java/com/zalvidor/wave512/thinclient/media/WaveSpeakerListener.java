package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.protocol.headers.WtcpMediaHeader;

/**
 * Responsible for providing a forum for messages received at the speaker conforming to the listener pattern.
 */
public interface WaveSpeakerListener
{
    /**
     * Receives the media header and payload of each received audio message, along with its sender.
     */
    public void onAudioMessageReceived(WtcpMediaHeader header, byte[] message, String fromContact);
}
