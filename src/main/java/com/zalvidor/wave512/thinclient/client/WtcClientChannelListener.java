/*
 * Receives an error message or a sorted array of client channels.
 */
package com.zalvidor.wave512.thinclient.client;

public interface WtcClientChannelListener
{
    void onError(String errorMessage);
    
    void onClientChannelsSorted(WtcClientChannel[] channelHistory);
}
