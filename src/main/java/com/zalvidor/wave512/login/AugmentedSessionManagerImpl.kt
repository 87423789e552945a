/*
 * Listens for sign-outs from a SessionManager and republishes each one as an Event of
 * SignOutMetadata on a StateFlow. For the four connection-related reasons it adds an extended
 * reason based on current device state. No connected network plus an off-hook call gives
 * ACTIVE_CELL_CALL, and no network without such a call gives NO_DATA_CONNECTION. A working
 * network, or any other reason, gives NONE.
 */
package com.zalvidor.wave512.login

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.util.Event
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AugmentedSessionManagerImpl(sessionManager: SessionManager, context: Context) : AugmentedSessionManager {

    /**
     * A StateFlow needs an initial value, and this placeholder is marked consumed before any real
     * sign-out arrives.
     */
    private val _signOutMetadataState = MutableStateFlow(Event(SignOutMetadata(SignOutReason.SIGN_OUT_CALLED)).apply { consume() })
    override val signOutMetadataState: StateFlow<Event<SignOutMetadata>> = _signOutMetadataState.asStateFlow()

    init {
        sessionManager.addListener(object : SessionManager.SessionManagerListener {
            override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {
                val signOutMetadata = SignOutMetadata(
                    signOutReason,
                    extendedSignOutReason = getExtendedSignOutReason(context, signOutReason),
                    administrativeContact = administrativeContact,
                    deviceId = deviceId
                )

                // Each sign-out replaces the previous value, and a StateFlow keeps only the latest
                // one, so a slow collector may see only the most recent sign-out.
                _signOutMetadataState.value = Event(signOutMetadata)
            }
        })
    }

    private fun getExtendedSignOutReason(context: Context, signOutReason: SignOutReason) =
        when (signOutReason) {
            SignOutReason.CONNECTION_FAILED_GENERIC,
            SignOutReason.UNKNOWN_HOST,
            SignOutReason.CONNECTION_TIMEOUT,
            SignOutReason.SECURE_CONNECTION_FAILED -> {
                // A missing ConnectivityManager and a missing active network both count as no
                // connectivity.
                val hasNetworkConnectivity =
                    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.let { connectivityManager ->
                        connectivityManager.activeNetworkInfo?.isConnected == true
                    } ?: false

                if (!hasNetworkConnectivity) {
                    // A missing TelephonyManager gives a null call state, which does not match
                    // OFFHOOK, so the result falls through to NO_DATA_CONNECTION.
                    if ((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        ExtendedSignOutReason.ACTIVE_CELL_CALL
                    } else {
                        // No data and no cell call
                        ExtendedSignOutReason.NO_DATA_CONNECTION
                    }
                } else {
                    // Network is operational
                    ExtendedSignOutReason.NONE
                }
            }

            else -> ExtendedSignOutReason.NONE
        }
}
