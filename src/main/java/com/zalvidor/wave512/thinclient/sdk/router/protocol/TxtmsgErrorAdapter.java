/*
 * Reads and writes the TXTMSG error payload: a signed 16-bit text length followed by an ErrorCode
 * resolved through the factory, in that order both ways.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error UBF adapter for {@code Txtmsg}
 *
 */
public final class TxtmsgErrorAdapter extends MessageAdapter<TxtmsgError> {
  public TxtmsgErrorAdapter() {
    super(ControlMessage.OpCode.TXTMSG, ControlMessage.OpType.ERROR);
  }

  @Override
  public TxtmsgError readFrom(Message data, TypeAdapterFactory factory) {
    return new AutoValue_TxtmsgError(
        data.readInt16(),
        readType(data, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(Message message, TxtmsgError output, TypeAdapterFactory factory) {
    // textLength is a short and is written as int16, so lengths above 32767 cannot be expressed in
    // this field.
    message.writeInt16(output.textLength());
    writeType(message, output.error(), factory);
  }
}
