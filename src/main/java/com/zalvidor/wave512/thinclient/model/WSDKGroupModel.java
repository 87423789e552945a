/*
 * Holds one group's state for the client: its channel id, name, reported member count, a flag, a
 * map of endpoints keyed by endpoint identifier, and a set of endpoints currently speaking. Both
 * collections are synchronized wrappers, so single calls lock internally while every loop over
 * them holds the collection's own monitor. Only the name, channel value, member count and flag
 * cross a Parcel; endpoints and speakers are not written, so an unparceled copy starts with both
 * collections empty. Equality and hash depend only on the channel id.
 */
package com.zalvidor.wave512.thinclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class WSDKGroupModel extends WSDKRenderable implements Parcelable {
  /**
   * Channel id of the group; equals and hashCode compare only this value.
   */
  private ChannelId identifier;

  /**
   * Count set by callers or the constructor; it is independent of the endpoints map size and is
   * what endpointCountExceedsServerLimit tests.
   */
  private int memberCount;

  // Key = endPointID
  protected final Map<String, WSDKEndpoint> endpoints =
      Collections.synchronizedMap(new HashMap<String, WSDKEndpoint>());

  /**
   * Adds rely on WSDKEndpoint equality, so removeSpeaker falls back to matching by identifier, and
   * isSpeaking matches only by identifier.
   */
  protected final Set<WSDKEndpoint> speaking = Collections.synchronizedSet(new HashSet<WSDKEndpoint>());

  private boolean isExtendedBehavior;

  // CONSTRUCTORS

  protected WSDKGroupModel(Parcel in) {
    name = in.readString();
    identifier = ChannelId.create(in.readInt());
    memberCount = in.readInt();
    isExtendedBehavior = in.readByte() != 0;
  }

  public static final Creator<WSDKGroupModel> CREATOR = new Creator<WSDKGroupModel>() {
    @Override
    public WSDKGroupModel createFromParcel(Parcel in) {
      return new WSDKGroupModel(in);
    }

    @Override
    public WSDKGroupModel[] newArray(int size) {
      return new WSDKGroupModel[size];
    }
  };

  /**
   * Endpoints are keyed by their identifier, so two list entries with the same identifier leave
   * only the later one. A null or empty list leaves the map empty.
   */
  public WSDKGroupModel(String name, ChannelId identifier, CopyOnWriteArrayList<WSDKEndpoint> endpoints, int memberCount) {
    this.name = name;
    this.identifier = identifier;
    this.memberCount = memberCount;

    if (endpoints != null && endpoints.size() > 0) {
      for (WSDKEndpoint ep : endpoints) {
        this.endpoints.put(ep.getIdentifier(), ep);
      }
    }
  }

  public WSDKGroupModel(String name, ChannelId identifier) {
    this(name, identifier, null, 0 /*member count*/);
  }

  // GETTERS

  public String getName() {
    return name;
  }

  public void setName( String groupName )
  {
    name = groupName ;
  }

  public ChannelId getIdentifier() {
    return identifier;
  }

  public Map<String, WSDKEndpoint> getEndpoints() {
    return endpoints;
  }

  /**
   * Builds a fresh list of endpoints whose flags report visible, sorted case-insensitively by
   * display name; changes to the returned list do not touch the map.
   */
  public ArrayList<WSDKEndpoint> getActionableEndpoints() {
    final ArrayList<WSDKEndpoint> actionableEndpoints = new ArrayList<>();

    // Add actionable endpoints to the list
    Collection<WSDKEndpoint> values = endpoints.values();

    // Iterating a synchronized map's values view requires holding the map's lock; without it a
    // concurrent put or remove can throw ConcurrentModificationException mid-loop.
    synchronized (endpoints) {
      for (WSDKEndpoint ep : values) {
        final boolean isVisible = ep.getEndpointFlags().isVisible();

        // The contains check skips an endpoint already added, which matters only if equal
        // endpoints sit under two keys.
        if (isVisible && !actionableEndpoints.contains(ep)) {
          actionableEndpoints.add(ep);
        }
      }
    }

    // Sort by display name, ignoring case
    Collections.sort(actionableEndpoints, new Comparator<WSDKEndpoint>() {
      public int compare(WSDKEndpoint ep1, WSDKEndpoint ep2) {
        int result = ep1.getDisplayName().compareToIgnoreCase(ep2.getDisplayName());
        return result;
      }
    });

    return actionableEndpoints;
  }

  /**
   * Adds or replaces by identifier without clearing; endpoints not in the list stay in the map.
   */
  public void setEndpoints(ArrayList<WSDKEndpoint> endpoints) {
    for (WSDKEndpoint ep : endpoints) {
      this.endpoints.put(ep.getIdentifier(), ep);
    }
  }

  /*
   * Remove all endpoints, keeping only the given self endpoint.
   */
  public void clearEndpoints(WSDKEndpoint selfEndpoint) {
    // After this call the map holds only the self endpoint, under its identifier.
    endpoints.clear();
    addEndpoint(selfEndpoint);
  }

  /*
   * It's probably ok just to add, (don't check the list). The add method of map replaces
   * the old value...if there is one.
   */
  public void addEndpoint(WSDKEndpoint endpoint) {
    endpoints.put(endpoint.getIdentifier(), endpoint);
  }

  public void removeEndpointByIdentifier(String endpointIdentifier)
  {
    endpoints.remove( endpointIdentifier );
  }

  /**
   * Membership is by identifier key, so a different object with the same identifier counts as
   * contained.
   */
  public boolean contains(WSDKEndpoint endpoint) {
    return endpoints.keySet().contains(endpoint.getIdentifier());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes only four fields; endpoints and speaking are left out, so the receiver must rebuild
   * them.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeInt(identifier.value());
    dest.writeInt(memberCount);
    dest.writeByte((byte) (isExtendedBehavior ? 1 : 0));
  }

  public boolean equals(Object object) {
    if (this == object) return true;

    // Two groups are equal when their channel ids are equal, regardless of name, count or members.
    if ((object instanceof WSDKGroupModel)) {
      WSDKGroupModel that = (WSDKGroupModel) object;
      return getIdentifier().equals(that.getIdentifier());
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return identifier == null ? 0 : identifier.hashCode();
  }

  public void setMemberCount(int count) {
    memberCount = count;
  }

  public int getMemberCount() {
    return memberCount;
  }

  /**
   * Compares the stored memberCount, not the endpoints map: 200 gives false, 201 gives true.
   */
  public boolean endpointCountExceedsServerLimit() {
    return memberCount > 200;
  }

  @Override
  public int getRenderableType() {
    return 0;
  }

  public boolean isExtendedBehavior() {
    return isExtendedBehavior;
  }

  public void setExtendedBehavior(boolean flag) {
    isExtendedBehavior = flag;
  }

  /**
   * The log line reports false when an equal endpoint was already in the set.
   */
  public void addSpeaker(WSDKEndpoint speaker) {
    final boolean isAdded = speaking.add(speaker);

    Log.i("addSpeaker(" + speaker + ") == " + isAdded);
  }

  /**
   * Tries a direct set removal first; if no equal element is found, it removes the first speaker
   * with the same identifier, covering a different object for the same endpoint.
   */
  public void removeSpeaker(WSDKEndpoint speaker) {
    boolean isRemoved = speaking.remove(speaker);

    if (!isRemoved) {
      synchronized (speaking) {
        for (WSDKEndpoint itSpeaker : speaking) {
          if (speaker.getIdentifier().equals(itSpeaker.getIdentifier())) {
            // The loop breaks right after removing, so the iterator is never advanced over the
            // changed set.
            isRemoved = speaking.remove(itSpeaker);
            break;
          }
        }
      }
    }

    Log.i("removeSpeaker(" + speaker + ") == " + isRemoved);
  }

  /**
   * Matches by identifier rather than set membership, scanning under the set's lock.
   */
  public boolean isSpeaking(String endpointID) {
    boolean isSpeaking = false;

    synchronized (speaking) {
      for (WSDKEndpoint RFITEndpoint : speaking) {
        if (endpointID.equals(RFITEndpoint.getIdentifier())) {
          isSpeaking = true;
          break;
        }
      }
    }

    return isSpeaking;
  }

  /**
   * Returns a copy of the identifiers; later speaker changes do not affect it.
   */
  public Set<String> getSpeakingEndpointIdentifiers() {
    final Set<String> speakingEndpointIdentifiers = new HashSet<String>();

    synchronized (speaking) {
      for (WSDKEndpoint speaker : speaking) {
        speakingEndpointIdentifiers.add(speaker.getIdentifier());
      }
    }

    return speakingEndpointIdentifiers;
  }

  public boolean areSpeakersInGroup() {
    return speaking.size() > 0;
  }

  /**
   * Joins display names with ", " in the set's iteration order, which a HashSet does not define;
   * an empty set gives an empty string. Example: two speakers A and B give "A, B" or "B, A".
   */
  public String getSpeakingDisplayNames() {
    final StringBuilder names = new StringBuilder("");

    synchronized (speaking) {
      int i = 0;

      for (WSDKEndpoint speaker : speaking) {
        if (i == 0) {
          names.append(speaker.getDisplayName());
        } else {
          names.append(", ").append(speaker.getDisplayName());
        }
        i += 1;
      }
    }

    return names.toString();
  }

  /**
   * The endpoint list is capped: the check runs after appending and uses >, so at most 51 entries
   * are printed. The speaking set is printed through its own toString.
   */
  public String toString() {
    StringBuilder endpointsBuilder = new StringBuilder("{");
    synchronized (endpoints) {
      int count = 0;
      final boolean limitList = true;
      final int maxEndpoints = 50;
      for (Map.Entry<String, WSDKEndpoint> entry : endpoints.entrySet()) {
        ++count;
        endpointsBuilder.append(entry.getKey()).append("=").append(entry.getValue());
        if ((count > maxEndpoints) && (limitList)) {
          break;
        }
      }
    }
    endpointsBuilder.append("}");

    String result = "WSDKGroupModel=["
        + name
        + ", "
        + identifier.value()
        + ", count="
        + memberCount
        + ", speakingList="
        + speaking
        + ", endpoints="
        + endpointsBuilder.toString()
        + "]";

    return result;
  }

  public static final String GROUP_PARCEL_KEY = "group_parcel_key";
}
