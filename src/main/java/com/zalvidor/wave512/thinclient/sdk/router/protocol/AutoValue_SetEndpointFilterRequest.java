/*
 * Describes one filter request with eight fields: an int id, a filter type, a channel, a
 * string-to-string map, a filter string, an endpoint id, a byte threshold and anchor information.
 * All six reference fields are required, so the constructor null-checks each in parameter order.
 * The two primitives, the id and the threshold, are stored without checks. Since nothing can be
 * null afterwards, equals and hashCode use every field directly, in declaration order, and
 * toString prints them all in the same sequence.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

import java.util.Map;

final class AutoValue_SetEndpointFilterRequest extends SetEndpointFilterRequest {

  private final int filterId;
  private final EndpointFilterType filterType;
  private final ChannelId channel;
  /**
   * The capitalised name is kept as is throughout: in the constructor parameter, the accessor, the
   * null-check message and the toString label.
   */
  private final Map<String, String> EndpointPropertyNamesAndValuesFilter;
  private final String endpointPropertyFilters;
  private final EndpointId endpointId;
  private final byte endpointChangeNotificationThreshold;
  private final AnchorInfo anchorInfo;

  /**
   * Arguments are positional, and several share the same type. Passing them in the wrong order
   * compiles but builds a different request.
   */
  AutoValue_SetEndpointFilterRequest(
      int filterId,
      EndpointFilterType filterType,
      ChannelId channel,
      Map<String, String> EndpointPropertyNamesAndValuesFilter,
      String endpointPropertyFilters,
      EndpointId endpointId,
      byte endpointChangeNotificationThreshold,
      AnchorInfo anchorInfo) {
    // Checks and assignments alternate. A null argument throws only after every earlier field has
    // been assigned, and later arguments are never examined.
    this.filterId = filterId;
    if (filterType == null) {
      throw new NullPointerException("Null filterType");
    }
    this.filterType = filterType;
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    if (EndpointPropertyNamesAndValuesFilter == null) {
      throw new NullPointerException("Null EndpointPropertyNamesAndValuesFilter");
    }
    this.EndpointPropertyNamesAndValuesFilter = EndpointPropertyNamesAndValuesFilter;
    if (endpointPropertyFilters == null) {
      throw new NullPointerException("Null endpointPropertyFilters");
    }
    this.endpointPropertyFilters = endpointPropertyFilters;
    if (endpointId == null) {
      throw new NullPointerException("Null endpointId");
    }
    this.endpointId = endpointId;
    // The threshold byte accepts any value from -128 to 127. No range is enforced here.
    this.endpointChangeNotificationThreshold = endpointChangeNotificationThreshold;
    if (anchorInfo == null) {
      throw new NullPointerException("Null anchorInfo");
    }
    this.anchorInfo = anchorInfo;
  }

  @Override
  public int filterId() {
    return filterId;
  }

  @Override
  public EndpointFilterType filterType() {
    return filterType;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public Map<String, String> EndpointPropertyNamesAndValuesFilter() {
    return EndpointPropertyNamesAndValuesFilter;
  }

  @Override
  public String endpointPropertyFilters() {
    return endpointPropertyFilters;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
  }

  @Override
  public byte endpointChangeNotificationThreshold() {
    return endpointChangeNotificationThreshold;
  }

  @Override
  public AnchorInfo anchorInfo() {
    return anchorInfo;
  }

  @Override
  public String toString() {
    return "SetEndpointFilterRequest{"
        + "filterId=" + filterId
        + ", filterType=" + filterType
        + ", channel=" + channel
        + ", EndpointPropertyNamesAndValuesFilter=" + EndpointPropertyNamesAndValuesFilter
        + ", endpointPropertyFilters=" + endpointPropertyFilters
        + ", endpointId=" + endpointId
        + ", endpointChangeNotificationThreshold=" + endpointChangeNotificationThreshold
        + ", anchorInfo=" + anchorInfo
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointFilterRequest) {
      SetEndpointFilterRequest that = (SetEndpointFilterRequest) o;
      // Accepts any SetEndpointFilterRequest. The map matches by its entries, the filter string
      // matches by content, and the two primitives match with ==. Evaluation stops at the first
      // field that differs.
      return (this.filterId == that.filterId())
           && (this.filterType.equals(that.filterType()))
           && (this.channel.equals(that.channel()))
           && (this.EndpointPropertyNamesAndValuesFilter.equals(that.EndpointPropertyNamesAndValuesFilter()))
           && (this.endpointPropertyFilters.equals(that.endpointPropertyFilters()))
           && (this.endpointId.equals(that.endpointId()))
           && (this.endpointChangeNotificationThreshold == that.endpointChangeNotificationThreshold())
           && (this.anchorInfo.equals(that.anchorInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Seeds with 1, then for each of the eight fields multiplies by 1000003 and XORs in the field.
    // Swapping two equal-typed values, such as filterId and a threshold of the same size,
    // generally changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= filterId;
    h$ *= 1000003;
    h$ ^= filterType.hashCode();
    h$ *= 1000003;
    h$ ^= channel.hashCode();
    h$ *= 1000003;
    h$ ^= EndpointPropertyNamesAndValuesFilter.hashCode();
    h$ *= 1000003;
    h$ ^= endpointPropertyFilters.hashCode();
    h$ *= 1000003;
    h$ ^= endpointId.hashCode();
    h$ *= 1000003;
    // The byte widens to int with sign extension, so a negative threshold flips the high bits of
    // h$. A threshold of -1 inverts every bit.
    h$ ^= endpointChangeNotificationThreshold;
    h$ *= 1000003;
    h$ ^= anchorInfo.hashCode();
    return h$;
  }

}
