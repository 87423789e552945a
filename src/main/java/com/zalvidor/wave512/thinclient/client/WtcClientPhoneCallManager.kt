package com.zalvidor.wave512.thinclient.client

/**
 * Internal, so visible only within this module.
 */
internal const val PRIVATE_CALL_INACTIVITY_TIMEOUT = 15_000L
