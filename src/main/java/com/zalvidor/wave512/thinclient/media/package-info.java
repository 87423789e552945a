/**
 * Applies the non-null-by-default annotation to this package's declarations.
 */
@EverythingIsNonnullByDefault
package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.common.EverythingIsNonnullByDefault;
