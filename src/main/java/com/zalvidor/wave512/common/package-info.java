/**
 * Applies EverythingIsNonnullByDefault to every type in this package, so unannotated references
 * are treated as non-null.
 */
@EverythingIsNonnullByDefault
package com.zalvidor.wave512.common;
