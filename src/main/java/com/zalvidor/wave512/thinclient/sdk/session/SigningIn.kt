package com.zalvidor.wave512.thinclient.sdk.session

/**
 * Internal object for sign-in process.
 */
internal object SigningIn : SessionState()
