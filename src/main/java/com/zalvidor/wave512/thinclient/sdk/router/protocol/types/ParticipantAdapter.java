/*
 * Serialises a Participant as three consecutive message strings and rebuilds it with
 * Participant.create.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * A participant is its user name, display name and call alias, in that order (the legacy
 * WtcpParticipant layout).
 */
public final class ParticipantAdapter extends TypeAdapter<Participant> {

  @Override
  public Participant readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    // The read order must match writeTo exactly; all three fields are strings, so swapping two
    // reads would exchange fields without any error.
    final String userName = msg.readString();
    final String displayName = msg.readString();
    final String callAlias = msg.readString();
    // Participant.create takes the fields in the reverse of their wire order: call alias, display
    // name, then user name.
    return Participant.create(callAlias, displayName, userName);
  }

  @Override
  public void writeTo(final Message msg, final Participant value, final TypeAdapterFactory typeAdapterFactory) {
    msg.writeString(value.userName());
    msg.writeString(value.displayName());
    msg.writeString(value.callAlias());
  }

}
