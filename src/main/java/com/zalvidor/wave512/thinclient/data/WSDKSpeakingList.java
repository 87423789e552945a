package com.zalvidor.wave512.thinclient.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * <p>Contains the speaking endpoints per channel.
 */
class WSDKSpeakingList {

  final static String PRIVATE_CALL_ID = "priv_call_id";
  private final HashMap<String, ArrayList<String>> mSpeakingEndpoints;

  WSDKSpeakingList() {
    mSpeakingEndpoints = new HashMap<>();
  }

  /**
   * <p>Returns true if the specified endpoint is in the speaking list.
   *
   * @param channelID
   *     the channel to be tested
   * @param endpointID
   *     the endpoint to be tested
   *
   * @return true if the specified endpoint is in the speaking list
   */
  public boolean contains(String channelID, String endpointID) {
    boolean result = false;
    if (channelID != null && endpointID != null) {
      ArrayList<String> al = mSpeakingEndpoints.get(channelID);
      if (al != null) {
        result = al.contains(endpointID);
      }
    }
    return result;
  }

  /**
   * <p>Removes the specified endpoint from the speaking list.
   *
   * @param channelID
   *     the channel to be removed
   * @param endpointID
   *     the endpoint to be removed
   *
   * @return the endpoint that was removed; null if not found
   */
  public String remove(String channelID, String endpointID) {
    String result = null;
    if (channelID != null && endpointID != null) {
      boolean wasremoved = false;
      ArrayList<String> al = mSpeakingEndpoints.get(channelID);
      if (al != null) {
        if (al.contains(endpointID)) {
          wasremoved = al.remove(endpointID);
        }
      }
      mSpeakingEndpoints.put(channelID, al);
      if (wasremoved) {
        result = endpointID;
      }
    }
    return result;
  }

  /**
   * <p>The number of endpoints in the speaking list.
   */
  public int size() {
    int i = 0;
    Set<String> keys = mSpeakingEndpoints.keySet();
    for (String k : keys) {
      ArrayList<String> al = mSpeakingEndpoints.get(k);
      if (al != null) {
        if (al.size() > 0) {
          i += al.size();
        }
      }
    }
    return i;
  }

  public void clear() {
    mSpeakingEndpoints.clear();
  }

  public void addEndpointIDForChannel(String channelID, final String endpointID) {
    // get the list of speakers for the channel
    ArrayList<String> endpointIDsForChannel = mSpeakingEndpoints.get(channelID);

    if (endpointIDsForChannel == null) {
      // create the list with the speaker-endpoint
      endpointIDsForChannel = new ArrayList<String>() {{add(endpointID);}};

    } else {
      endpointIDsForChannel.add(endpointID);
    }

    mSpeakingEndpoints.put(channelID, endpointIDsForChannel);
  }

  void addPrivateCallID(String endpointID) {

    // get the priv_call_id list
    ArrayList<String> endpointIDsForPrivateCalls = mSpeakingEndpoints.get(PRIVATE_CALL_ID);

    if (endpointIDsForPrivateCalls != null) {
      endpointIDsForPrivateCalls.add(endpointID);
    }
  }

  // Returns a copy of the private call ids, or null if there are none

  ArrayList<String> getPrivateCallIDsCopy() {
    ArrayList<String> alCopy = null;
    ArrayList<String> pvList = mSpeakingEndpoints.get(PRIVATE_CALL_ID);

    if (pvList != null && pvList.size() > 0) {
      alCopy = new ArrayList<>();
      for (String si : pvList) {
        alCopy.add(si);
      }
    }

    return alCopy;
  }
}
