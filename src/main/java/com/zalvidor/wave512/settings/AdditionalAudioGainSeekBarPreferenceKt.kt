/*
 * Upper bound of 10000 for the gain seek bar, whose range starts at 0.
 */
package com.zalvidor.wave512.settings

internal const val MAX_PROGRESS_VALUE = 10000
