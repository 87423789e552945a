/**
 * Parameters in this package default to non-null, per the JSR-305 annotation.
 */
@ParametersAreNonnullByDefault
package com.zalvidor.wave512.thinclient.sdk.router;

import javax.annotation.ParametersAreNonnullByDefault;
