/**
 * Applies the project's EverythingIsNonnullByDefault annotation to this whole package.
 */
@EverythingIsNonnullByDefault
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.common.EverythingIsNonnullByDefault;
