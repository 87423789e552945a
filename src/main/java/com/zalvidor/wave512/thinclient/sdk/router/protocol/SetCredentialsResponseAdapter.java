/*
 * Converts a SET_CREDENTIALS response between its message bytes and a SetCredentialsResponse
 * value, one field after another in a fixed order. readFrom takes a signed 8-bit selected profile,
 * then lists of profiles and channels, two string lists and finally a string-to-string map.
 * writeTo emits the same fields in the same order. Both methods pass lists and maps to the base
 * class helpers with the shared factory, so the two methods must be changed together to stay
 * symmetric.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

/**
 * Response UBF adapter for {@code SetCredentials}
 *
 */
public final class SetCredentialsResponseAdapter extends MessageAdapter<SetCredentialsResponse> {
  public SetCredentialsResponseAdapter() {
    // Tags this adapter with the SET_CREDENTIALS opcode and the RESPONSE op type, which keeps it
    // apart from other adapters for the same opcode.
    super(ControlMessage.OpCode.SET_CREDENTIALS, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public SetCredentialsResponse readFrom(Message data, TypeAdapterFactory factory) {
    // Java evaluates these arguments left to right, so this list is the read order on the wire.
    // The two String lists are told apart only by position: phone lines come first and
    // capabilities second, matching writeTo.
    return new AutoValue_SetCredentialsResponse(
        data.readInt8(),
        readList(data, ProfileInfo.class, factory),
        readList(data, ChannelInfo.class, factory),
        readList(data, String.class, factory),
        readList(data, String.class, factory),
        readMap(data, String.class, String.class, factory)
    );
  }

  @Override
  public void writeTo(Message message, SetCredentialsResponse output, TypeAdapterFactory factory) {
    message.writeInt8(output.selectedProfile());
    writeList(message, output.profiles(), factory);
    writeList(message, output.channels(), factory);
    writeList(message, output.phoneLines(), factory);
    writeList(message, output.capabilities(), factory);
    writeMap(message, output.configurationInfo(), factory);
  }
}
