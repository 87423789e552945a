package com.zalvidor.wave512.login

/**
 * Request code that identifies the battery-optimization exemption result when it returns.
 */
const val REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 1
