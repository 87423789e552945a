/**
 * Marks parameters in this protocol package as non-null by default unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalvidor.wave512.thinclient.sdk.protocol;

import javax.annotation.ParametersAreNonnullByDefault;
