/*
 * Describes a channel's properties and carries them on the wire as a string-to-string map keyed by
 * short tags. readFrom starts from builder() defaults and applies each known key from the incoming
 * map. writeTo rebuilds the map from the accessors and passes it to writeMap. Channel id and
 * encryption are the only nullable fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class ChannelProperties {

  /**
   * These are the map keys used on the wire. readFrom's switch and writeTo must share them,
   * because a key the switch doesn't know is only logged.
   */
  private static final String CAN_TRANSMIT = "%T";
  private static final String CAN_RECEIVE = "%R";
  private static final String CHANNEL_ID = "%U";
  private static final String NAME = "%N";
  private static final String SIMPLEX = "%S";
  private static final String RS_TALKGROUP_ID = "%RSTalkGroupID";
  private static final String RS_SYSTEM_ID = "%RSSystemID";
  private static final String RS_WACN = "%RSWacn";
  private static final String FREQUENCY_SELECTION_DICT = "%RSConvFrq";
  private static final String ENCRYPT_CONFIGURATION = "%RSConvEnc";
  private static final String VOLUME = "@V";

  public abstract boolean canTransmit();

  public abstract boolean canReceive();

  @Nullable
  public abstract ChannelId channelId();

  public abstract String name();

  public abstract boolean isSimplex();

  public abstract String radioSystemTalkGroupId();

  public abstract String radioSystemId();

  public abstract String radioSystemWACN();

  public abstract List<Frequency> frequencies();

  @Nullable
  public abstract EncryptionSpec encryption();

  public abstract String volume();

  public abstract Builder toBuilder();

  /**
   * Every field except channelId and encryption gets a default here, so readFrom ends with these
   * values for any key the map lacks. Each call makes its own ArrayList, so builders never share a
   * frequency list.
   */
  public static Builder builder() {
    return new AutoValue_ChannelProperties.Builder()
      .canTransmit(false)
      .canReceive(false)
      .name("")
      .isSimplex(false)
      .radioSystemTalkGroupId("")
      .radioSystemId("")
      .radioSystemWACN("")
      .frequencies(new ArrayList<>())
      .volume("");
  }

  public static abstract class Builder {

    public abstract Builder canTransmit(boolean canTransmit);

    public abstract Builder canReceive(boolean canReceive);

    public abstract Builder channelId(@Nullable ChannelId channelId);

    public abstract Builder name(String name);

    public abstract Builder isSimplex(boolean simplex);

    public abstract Builder radioSystemTalkGroupId(String radioSystemTalkGroupId);

    public abstract Builder radioSystemId(String radioSystemId);

    public abstract Builder radioSystemWACN(String radioSystemWACN);

    public abstract Builder frequencies(List<Frequency> frequencies);

    public abstract Builder encryption(@Nullable EncryptionSpec encryptionSpec);

    public abstract Builder volume(String volume);

    public abstract ChannelProperties build();

  }

  public static class Adapter extends TypeAdapter<ChannelProperties> {

    @Override
    public ChannelProperties readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
      // Iteration order doesn't matter, since each key drives exactly one setter and a key occurs
      // at most once in the map.
      final Map<String, String> dict = readMap(msg, String.class, String.class, typeAdapterFactory);
      final ChannelProperties.Builder builder = ChannelProperties.builder();
      for (final Map.Entry<String, String> entry : dict.entrySet()) {
        final String value = entry.getValue();
        switch (entry.getKey()) {
          case CAN_TRANSMIT:
            builder.canTransmit(BooleanProperty.deserialize(value));
            break;
          case CAN_RECEIVE:
            builder.canReceive(BooleanProperty.deserialize(value));
            break;
          case CHANNEL_ID:
            // An empty value leaves channelId null. Otherwise "7" yields ChannelId 7, while "0"
            // makes ChannelId.create throw IllegalArgumentException and non-digits throw
            // NumberFormatException, ending the whole read.
            if (!value.isEmpty()) {
              builder.channelId(ChannelId.create(Integer.parseInt(value)));
            }
            break;
          case NAME:
            builder.name(value);
            break;
          case SIMPLEX:
            builder.isSimplex(BooleanProperty.deserialize(value));
            break;
          case RS_TALKGROUP_ID:
            builder.radioSystemTalkGroupId(value);
            break;
          case RS_SYSTEM_ID:
            builder.radioSystemId(value);
            break;
          case RS_WACN:
            builder.radioSystemWACN(value);
            break;
          case FREQUENCY_SELECTION_DICT:
            builder.frequencies(Frequency.fromStringList(value));
            break;
          case ENCRYPT_CONFIGURATION:
            // deserialize reads comma-separated key,value pairs and returns null unless both
            // Secure and Clear appear. For example, "Secure,a,Clear,b" gives a spec, while
            // "Secure,a" leaves encryption null.
            builder.encryption(EncryptionSpec.deserialize(value));
            break;
          case VOLUME:
            builder.volume(value);
            break;
          default:
            // Unknown keys are logged at info level and dropped, so writeTo never sends them back.
            Log.i("Unknown channel property: " + entry.getKey() + " = " + value);
            break;
        }
      }
      return builder.build();
    }

    @Override
    public void writeTo(final Message msg, final ChannelProperties value, final TypeAdapterFactory typeAdapterFactory) {
      // A HashMap keeps no insertion order, so the order in which writeMap sees the keys need not
      // follow the put calls below.
      final Map<String, String> map = new HashMap<>();
      map.put(CAN_TRANSMIT, BooleanProperty.serialize(value.canTransmit()));
      map.put(CAN_RECEIVE, BooleanProperty.serialize(value.canReceive()));
      // The channel id and encryption keys are left out when null, while every other key is always
      // written.
      if (value.channelId() != null) {
        map.put(CHANNEL_ID, Integer.toString(value.channelId().value()));
      }
      map.put(NAME, value.name());
      map.put(SIMPLEX, BooleanProperty.serialize(value.isSimplex()));
      map.put(RS_TALKGROUP_ID, value.radioSystemTalkGroupId());
      map.put(RS_SYSTEM_ID, value.radioSystemId());
      map.put(RS_WACN, value.radioSystemWACN());
      map.put(FREQUENCY_SELECTION_DICT, Frequency.toStringList(value.frequencies()));
      if (value.encryption() != null) {
        map.put(ENCRYPT_CONFIGURATION, value.encryption().serialize());
      }
      map.put(VOLUME, value.volume());
      writeMap(msg, map, typeAdapterFactory);
    }

  }

}
