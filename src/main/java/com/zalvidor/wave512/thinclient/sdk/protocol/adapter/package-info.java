/**
 * Method parameters in this package are treated as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import javax.annotation.ParametersAreNonnullByDefault;
