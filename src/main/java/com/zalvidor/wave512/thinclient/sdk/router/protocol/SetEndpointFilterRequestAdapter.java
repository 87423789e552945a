/*
 * Encodes and decodes a SET_ENDPOINT_FILTER request as eight fields in a fixed order: filter id,
 * filter type, channel, property name/value map, filter expression string, endpoint id, change
 * threshold and anchor info. The primitive fields go straight through Message read and write
 * calls. The typed fields and the map go through the base class helpers with the factory. writeTo
 * mirrors readFrom step for step.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

/**
 * Request UBF adapter for {@code SetEndpointFilter}
 *
 */
public final class SetEndpointFilterRequestAdapter extends MessageAdapter<SetEndpointFilterRequest> {
  public SetEndpointFilterRequestAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_FILTER, ControlMessage.OpType.REQUEST);
  }

  @Override
  public SetEndpointFilterRequest readFrom(Message data, TypeAdapterFactory factory) {
    // Arguments are evaluated left to right, so this list is the wire order. It follows the
    // SetEndpointFilterRequest declaration order, in which the property map comes before the
    // filter expression string.
    return new AutoValue_SetEndpointFilterRequest(
        data.readUInt16(),
        readType(data, EndpointFilterType.class, factory),
        readType(data, ChannelId.class, factory),
        readMap(data, String.class, String.class, factory),
        data.readString(),
        readType(data, EndpointId.class, factory),
        data.readInt8(),
        readType(data, AnchorInfo.class, factory));
  }

  @Override
  public void writeTo(Message message, SetEndpointFilterRequest output, TypeAdapterFactory factory) {
    message.writeUInt16(output.filterId());
    writeType(message, output.filterType(), factory);
    writeType(message, output.channel(), factory);
    writeMap(message, output.EndpointPropertyNamesAndValuesFilter(), factory);
    message.writeString(output.endpointPropertyFilters());
    writeType(message, output.endpointId(), factory);
    // The threshold is a byte and goes out as one signed 8-bit value, which limits it to -128
    // through 127.
    message.writeInt8(output.endpointChangeNotificationThreshold());
    writeType(message, output.anchorInfo(), factory);
  }
}
