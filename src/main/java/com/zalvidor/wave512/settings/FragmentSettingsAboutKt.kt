/*
 * Fixed web addresses opened from the About screen's legal and privacy entries.
 */
package com.zalvidor.wave512.settings

internal const val LEGAL_INFO_URL = "https://www.vendor.example/docs/support/oss-notices.txt"
internal const val PRIVACY_POLICY_URL = "https://www.vendor.example/about/privacy-notice.html"
