/*
 * Defines how callers record named events with optional string properties and switch collection on
 * or off.
 */
package com.zalvidor.wave512.thinclient.analytics

interface Analytics {
    fun trackEvent(name: String, properties: Map<String, String>?)
    fun setEnabled(enabled: Boolean)
}
