/*
 * Forwards each Analytics call unchanged to the App Center SDK's static Analytics class.
 */
package com.zalvidor.wave512.thinclient.analytics

class AppCenterAnalytics : Analytics {
    override fun trackEvent(name: String, properties: Map<String, String>?) {
        // The name is fully qualified because the interface implemented here is also called
        // Analytics.
        com.microsoft.appcenter.analytics.Analytics.trackEvent(name, properties)
    }

    override fun setEnabled(enabled: Boolean) {
        com.microsoft.appcenter.analytics.Analytics.setEnabled(enabled)
    }
}
