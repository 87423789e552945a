package com.zalvidor.wave512.util

import java.io.File

/**
 * A marker class used to retrieve logs
 */
internal class GetLogs : CompletableLogQueueItem<Array<File>>()
