package com.zalvidor.wave512.mapping

import java.util.concurrent.TimeUnit

const val ROOT_LAYOUT_UPDATE_DELAY_MILLIS = 300L
const val FRAGMENT_MAP_TAG = "MAP"
/**
 * Fully qualified class name, so log tags are unique across packages.
 */
internal val TAG: String = FragmentWAVEMapView::class.java.name

/**
 * Two seconds, that is 2000 ms.
 */
val EP_FILTER_DELAY: Long =
    TimeUnit.SECONDS.toMillis(2)

const val ADJUST_CAMERA_DELAY_MILLS = 100L
