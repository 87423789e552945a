package com.zalvidor.wave512.settings

/**
 * 60000 ms is one minute.
 */
private const val DEFAULT_MILLISECONDS: Long = 60000
private const val DEFAULT_MAX_VALUE = 119
private const val DEFAULT_INTERVAL_VALUE = 58
