/**
 * Under the JSR-305 annotation, parameters in this package are non-null unless annotated
 * otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalvidor.wave512.thinclient.sdk.router.util;

import javax.annotation.ParametersAreNonnullByDefault;
