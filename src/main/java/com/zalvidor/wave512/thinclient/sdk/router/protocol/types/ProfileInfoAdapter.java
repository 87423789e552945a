/*
 * Serialises a ProfileInfo as two consecutive message strings and rebuilds it through
 * ProfileInfo.create.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * A profile is its id, then its name, both strings.
 */
public final class ProfileInfoAdapter extends TypeAdapter<ProfileInfo> {

  @Override
  public ProfileInfo readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    // These reads must mirror the order in writeTo; both fields are strings, so a mismatch would
    // swap id and name with no error.
    final String profileId = msg.readString();
    final String profileName = msg.readString();
    return ProfileInfo.create(profileId, profileName);
  }

  @Override
  public void writeTo(final Message msg, final ProfileInfo value, final TypeAdapterFactory typeAdapterFactory) {
    msg.writeString(value.profileId());
    msg.writeString(value.profileName());
  }

}
