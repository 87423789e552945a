/*
 * A no-op base for SessionManager listeners. Every callback just returns Unit, so subclasses
 * override only the events they need.
 */
package com.zalvidor.wave512.thinclient.sdk.session

import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse

abstract class BaseSessionManagerListener : SessionManager.SessionManagerListener {
    override fun onSigningIn() = Unit
    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) = Unit
    override fun onSigningOut() = Unit
    override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) = Unit
    override fun onRestoringSession() = Unit
}
