package com.zalvidor.wave512.login

import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason

/**
 * A holder around @[SignOutReason], @[ExtendedSignOutReason], any administrative details, and the deviceId associated with the sign out event
 */
data class SignOutMetadata(
    val signOutReason: SignOutReason,
    val extendedSignOutReason: ExtendedSignOutReason = ExtendedSignOutReason.NONE,
    val administrativeContact: String? = null,
    val deviceId: String? = null,
)
