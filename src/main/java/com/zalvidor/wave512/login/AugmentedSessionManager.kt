package com.zalvidor.wave512.login

import com.zalvidor.wave512.util.Event
import kotlinx.coroutines.flow.StateFlow

/**
 * Session manager wrapping sign out logic, providing additional processing of certain sign out reasons.
 */
interface AugmentedSessionManager {
    /**
     * Each sign-out is wrapped in an Event so it is handled once.
     */
    val signOutMetadataState: StateFlow<Event<SignOutMetadata>>
}
