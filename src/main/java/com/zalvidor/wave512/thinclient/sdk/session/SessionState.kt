package com.zalvidor.wave512.thinclient.sdk.session

/**
 * State of a Wave session from the [SessionManager]
 */
sealed class SessionState
