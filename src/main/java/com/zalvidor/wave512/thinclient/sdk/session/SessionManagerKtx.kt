/*
 * Helpers that build a single-purpose listener, register it with addListener, and return it, so
 * the caller keeps a handle to it.
 */
package com.zalvidor.wave512.thinclient.sdk.session

import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse

fun SessionManager.doOnSignedIn(block: () -> Unit): SessionManager.SessionManagerListener {
    return object : BaseSessionManagerListener() {
        override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) = block()
    }.apply { addListener(this) }
}

/**
 * Treats both sign-out and session restore as a disconnect, so block may run for either event.
 */
fun SessionManager.doOnDisconnect(block: () -> Unit): SessionManager.SessionManagerListener {
    return object : BaseSessionManagerListener() {
        override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) = block()
        override fun onRestoringSession() = block()
    }.apply { addListener(this) }
}
