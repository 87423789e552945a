/*
 * Login screen debug state: an enabled flag plus one-shot Events for the debug menu, logs and
 * internal settings.
 */
package com.zalvidor.wave512.login

import com.zalvidor.wave512.util.Event

data class LoginDebugUIModel(
    val debugEnabled: Boolean = false,
    val displayDebugMenu: Event<Boolean>? = null,
    val showLogs: Event<Boolean>? = null,
    val showInternalSettings: Event<Boolean>? = null
)
