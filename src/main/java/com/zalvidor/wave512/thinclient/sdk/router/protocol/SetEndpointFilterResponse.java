package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.List;

/**
 * Response type for {@code SetEndpointFilter}
 *
 */
@AutoValue
public abstract class SetEndpointFilterResponse {

  /**
   * Arguments map one-to-one, and in the same order, onto the accessors. filterId, anchorPosition
   * and endpointCount travel as unsigned 16-bit values, so each should stay within 0 to 65535.
   * Null arguments are rejected by the generated constructor.
   */
  public static SetEndpointFilterResponse create(int filterId,
                                                 List<EndpointPropInfo> endpointPropertyInfo,
                                                 int anchorPosition, int endpointCount,
                                                 ErrorCode error) {
    return new AutoValue_SetEndpointFilterResponse(
        filterId,
        endpointPropertyInfo,
        anchorPosition,
        endpointCount,
        error
    );
  }

  /**
   * Returns the filter id
   */
  public abstract int filterId();

  /**
   * Returns the endpoint property info
   */
  public abstract List<EndpointPropInfo> endpointPropertyInfo();

  /**
   * Returns the anchor position
   */
  public abstract int anchorPosition();

  /**
   * Returns the endpoint count
   */
  public abstract int endpointCount();

  /**
   * Returns the error code
   */
  public abstract ErrorCode error();
}
