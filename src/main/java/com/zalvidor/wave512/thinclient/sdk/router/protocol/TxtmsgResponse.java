package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Response type for {@code Txtmsg}
 *
 */
@AutoValue
public abstract class TxtmsgResponse {

  /**
   * Returns the length of the included text message
   */
  public abstract short textLength();

  /**
   * Returns the ERROR code
   */
  public abstract ErrorCode error();

  public static TxtmsgResponse create(short textLength, ErrorCode error) {
    return new AutoValue_TxtmsgResponse(textLength, error);
  }
}
