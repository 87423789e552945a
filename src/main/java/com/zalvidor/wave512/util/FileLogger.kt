package com.zalvidor.wave512.util

private const val MAX_FILE_SIZE = 2_000_000

private const val FILE_NAME_PREFIX = "WAVE_log_"

private const val FILE_NAME_EXTENSION = ".txt"

/**
 * Total cap equals 50 files of MAX_FILE_SIZE: 50 × 2,000,000 = 100,000,000.
 */
private const val MAX_TOTAL_SIZE = 100_000_000

private const val MAX_LOG_FILES = 50
