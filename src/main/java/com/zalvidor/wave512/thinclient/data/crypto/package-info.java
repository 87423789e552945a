/**
 * Annotates the whole crypto package with EverythingIsNonnullByDefault.
 */
@EverythingIsNonnullByDefault
package com.zalvidor.wave512.thinclient.data.crypto;

import com.zalvidor.wave512.common.EverythingIsNonnullByDefault;
