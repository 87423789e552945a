package com.zalvidor.wave512.thinclient.sdk.session

/**
 * Models the state in which a session is being restored, for example when the user
 * switches the profile they are signed in to.
 */
data class RestoringSession(val isSwitchingProfile: Boolean = false) : SessionState()
