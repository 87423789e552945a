/*
 * Represents a channel as a list row, backed by a live WtcClientChannel once one is supplied
 * through the constructor or update(). A model rebuilt from JSON carries only its id, name, mute
 * flag and the do-not-activate flag. Until a live channel is set, the getters fall back to those
 * local copies or to defaults: false, null, or -1 for the endpoint count. The mute flag is always
 * read locally, and setIsMuted() also forwards it to the live channel. The secondary text lists
 * the current talkers, or shows a pluralised endpoint count when nobody is talking.
 */
package com.zalvidor.wave512.thinclient.data;

import android.content.Context;

import com.zalvidor.wave512.thinclient.R;
import com.zalvidor.wave512.thinclient.client.WtcClientChannel;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfoList;
import com.zalvidor.wave512.thinclient.util.StereoVolume;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains data of channel.
 */
public class WaveChannelModel extends GenericListItem<Integer, WtcClientChannel> {

  // Existing server provided values
  protected String mLocalName;
  protected int mLocalId;
  private boolean mLocalIsMuted;
  private boolean mHasUnreadTextMessages;
  private WtcClientChannel mRemoteChannel;
  /**
   * This flag is only changed by its setter and the JSON constructor; update() leaves it alone, so
   * it survives channel refreshes.
   */
  private boolean mDoNotActivateOnStartup;

  public WaveChannelModel() {
    mDoNotActivateOnStartup = false;
  }

  public WaveChannelModel(WtcClientChannel channel) {
    mDoNotActivateOnStartup = false;
    // update() throws IllegalArgumentException here if channel is null.
    update(channel);
  }

  private WaveChannelModel(final JSONObject jsonObject) throws JSONException {
    mLocalId = jsonObject.getInt("id");
    mLocalName = jsonObject.getString("name");
    mLocalIsMuted = jsonObject.getBoolean("isMuted");
    // No live channel is set on this path, so the live-only getters return their defaults and
    // unread messages start as false.
    mDoNotActivateOnStartup = jsonObject.getBoolean("isDeactivated");
  }

  /**
   * Return a new instance of WaveChannelModel using the given String
   * to populate the fields of this object.
   *
   * @param jsonString
   *     String. A JSON object in String format.
   *
   * @throws JSONException if jsonString cannot be parsed or lacks a required value
   */
  protected WaveChannelModel(final String jsonString) throws JSONException {
    this(new JSONObject(jsonString));
  }

  /**
   * The keys match those read by the private JSON constructor; the id and name come from the live
   * channel when one is present.
   */
  public JSONObject toJsonObject() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("id", getId());
    json.put("name", getName());
    json.put("isMuted", getIsMuted());
    json.put("isDeactivated", getDoNotActivateOnSignin());
    return json;
  }


  @Override
  public void update(WtcClientChannel channel) {
    if (channel == null) {
      throw new IllegalArgumentException("channel cannot be null");
    }

    mLocalId = channel.getIdSession().value;
    mLocalName = channel.getName();
    // The channel's mute state replaces the local flag, so a value set by setIsMuted() before any
    // channel was attached is overwritten here.
    mLocalIsMuted = channel.isMuted();
    // Once this is set, getName() and getId() read from the channel instead of the copied fields;
    // update() rejects null, so it is never cleared again.
    mRemoteChannel = channel;
    mHasUnreadTextMessages = channel.hasUnreadTextMessages();
  }

  @Override
  public String toDebugString() {
    return getId() + ":" + WtcString.quote(getName());
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(123);
    return builder
        .append("{id=").append(getId())
        .append(",name=").append(WtcString.quote(getName()))
        .append(",active=").append(getActive())
        .append(",muted=").append(getIsMuted())
        .append('}')
        .toString();
  }

  private int getIdSession() {
    return mRemoteChannel == null ? mLocalId : mRemoteChannel.getIdSession().value;
  }


  public String getName() {
    return mRemoteChannel == null ? mLocalName : mRemoteChannel.getName();
  }

  public int getEndpointCount() {
    // -1 means the count is unknown because no live channel is attached; it is still passed to the
    // plural resource.
    return mRemoteChannel == null ? -1 : mRemoteChannel.getEndpointCount();
  }

  public WtcpEndpointPropertyInfoList getEndpointsTalking() {
    return mRemoteChannel == null ? null : mRemoteChannel.getEndpointsTalking();
  }

  public boolean getHasTalkers() {
    return mRemoteChannel != null && mRemoteChannel.getHasTalkers();
  }

  public StereoVolume getVolume() {
    return mRemoteChannel == null ? null : mRemoteChannel.getVolume();
  }

  public boolean getReceiveable() {
    return mRemoteChannel != null && mRemoteChannel.getRXable();
  }

  public boolean getTransmitable() {
    return mRemoteChannel != null && mRemoteChannel.getTXable();
  }

  public boolean getIsActivated() {
    return mRemoteChannel != null && mRemoteChannel.isActivated();
  }

  public boolean getIsMuted() {
    return mLocalIsMuted;
  }

  public void setIsMuted(boolean value) {
    mLocalIsMuted = value;
    // Without a live channel only the local flag changes; it reaches the channel on the next
    // update() only if the channel already has the same value.
    if (mRemoteChannel != null)
      mRemoteChannel.mute(value);
  }

  public boolean getIsSimplex() {
    return mRemoteChannel != null && mRemoteChannel.isSimplex();
  }

  public boolean getIsSelfTalking() {
    return mRemoteChannel != null && mRemoteChannel.isTalking();
  }

  protected String getSecondaryTextTalkers() {
    String result = null;
    WtcpEndpointPropertyInfoList propertyInfoList = getEndpointsTalking();

    if (propertyInfoList != null && propertyInfoList.size() > 0) {
      // The list is sorted before the names are joined, so the text follows the list's own sort
      // order.
      propertyInfoList.sort();

      StringBuilder sb = new StringBuilder();
      Enumeration<WtcpEndpointInfo> elements = propertyInfoList.elements();

      WtcpEndpointInfo info;

      while (elements.hasMoreElements()) {
        info = elements.nextElement();

        sb.append(info.getDisplayName());

        // A separator is added only between names, so talkers Ann and Bob give "Ann, Bob" with no
        // trailing comma.
        if (elements.hasMoreElements()) {
          sb.append(", ");
        }
      }

      result = sb.toString();
    }

    return result;
  }

  protected String getSecondaryTextNoTalkers(Context context) {

    int endpoints = getEndpointCount();
    // The count serves both to choose the plural form and as the format argument; for example, 3
    // selects the "other" form and inserts 3.
    return context.getResources().getQuantityString(R.plurals.num_channel_endpoints,
        endpoints, endpoints);
  }

  @Override
  public Integer getId() {
    return getIdSession();
  }

  @Override
  public String getPrimaryText() {
    return getName();
  }

  @Override
  public String getSecondaryText(Context context) {
    String result = getSecondaryTextTalkers();

    if (result == null) {
      result = getSecondaryTextNoTalkers(context);
    }

    return result;
  }

  @Override
  public boolean getIsEnabled() {
    // A row stays disabled until a live channel reports that it is activated.
    return getIsActivated();
  }

  @Override
  public boolean getActive() {
    return getHasTalkers();
  }

  @Override
  public ItemAction[] getActions(Context context) {
    // There is exactly one action, a toggle whose label shows the opposite of the current mute
    // state.
    List<ItemAction> itemActions = new ArrayList<>(1);

    int resId;
    if (getIsMuted()) {
      resId = R.string.action_channel_unmute;
    } else {
      resId = R.string.action_channel_mute;
    }
    String labelMute = context.getString(resId);
    // The string resource id of the label also identifies the action, so a handler can tell mute
    // from unmute by this id.
    ItemAction action = new ItemAction(labelMute, resId);
    itemActions.add(action);

    return itemActions.toArray(new ItemAction[itemActions.size()]);
  }

  @Override
  public int getActionImage() {
    return (getIsMuted() ? R.drawable.audio_mute : R.drawable.audio_full);
  }

  public boolean hasUnreadTextMessages() {
    return mHasUnreadTextMessages;
  }

  public void setHasUnreadTextMessage(Boolean hasMessages) {
    // A null Boolean would throw NullPointerException when it is unboxed into the primitive field.
    mHasUnreadTextMessages = hasMessages;
  }

  public boolean getDoNotActivateOnSignin() {
    return mDoNotActivateOnStartup;
  }

  public void setDoNotActivateOnSignin(boolean isDeactivated) {
    mDoNotActivateOnStartup = isDeactivated;
  }
}
