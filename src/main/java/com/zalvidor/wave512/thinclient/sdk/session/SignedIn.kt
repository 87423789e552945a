package com.zalvidor.wave512.thinclient.sdk.session

import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse

/**
 * A user has signed in with the given [setCredentialsResponse].
 */
data class SignedIn(val setCredentialsResponse: SetCredentialsResponse) : SessionState()
