package com.zalvidor.wave512.settings

private const val REQUEST_CODE_ENABLE_WIRELESS_HEADSET_PTT: Int = 2

private const val LIST_VIEW_SET_SELECTION_DELAY: Int = 10
/**
 * Permission request codes come back through a separate callback from activity-result codes.
 */
private const val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: Int = 1
private const val PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION: Int = 2
