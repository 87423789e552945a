/*
 * Sign-out state carrying its reason, plus optional contact and hashed device ID.
 */
package com.zalvidor.wave512.thinclient.sdk.session

internal data class SignedOut(
    val signOutReason: SignOutReason,
    val contact: String? = null,
    val hashedDeviceId: String? = null,
) : SessionState()
