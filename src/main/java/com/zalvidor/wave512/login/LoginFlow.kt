/*
 * Hooks login into the session lifecycle. It registers as a session listener when it is built, and
 * on every signing-in event it adds pre-sign-in interceptors in this order: profile and
 * configuration handling, channel availability, the authorized-use gate, phone line activation and
 * channel setup. The authorized-use gate can pause sign-in by keeping the chain and notifying
 * AuthorizedUseListeners. The UI then calls onAuthorizedUseAccepted to resume sign-in, or
 * onAuthorizedUseDeclined to abandon it and request sign-out. Acceptance lasts until onSignedOut.
 */
package com.zalvidor.wave512.login

import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.PreSignInInterceptor
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.sdk.session.SigningIn
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController

/**
 * Login business flow.
 */
class LoginFlow(
    private val sessionManager: SessionManager,
    private val channelManager: ChannelManager,
    private val serverConfigurationInfoManager: WSDKServerConfigurationInfoManager,
    private val preferences: WSDKPreferences,
    private val sessionController: WaveSessionController,
    private val endpointFilterManager: WSDKEndpointFilterManager
) : SessionManager.SessionManagerListener {

    /**
     * Chain parked by AuthorizedUseInterceptor while it waits for the user; proceeding it resumes
     * sign-in.
     */
    private var authorizedUseChain: PreSignInInterceptor.Chain? = null
    /**
     * Set only on acceptance and reset only in onSignedOut, so later passes through the gate
     * before sign-out proceed without prompting.
     */
    private var authorizedUseAccepted = false
    private val authorizedUseListeners = mutableListOf<AuthorizedUseListener>()

    var authorizedUsePending = false
        private set

    init {
        sessionManager.addListener(this)
    }

    /**
     * Clears authorized-use state left from an earlier attempt before adding this attempt's
     * interceptors.
     */
    override fun onSigningIn() {
        authorizedUseChain = null
        authorizedUsePending = false

        // Stores the selected profile id from the credentials response, hands its
        // configurationInfo to the configuration manager and sends endpoint filter messages, then
        // proceeds.
        sessionManager.addPreSignInInterceptor(object : PreSignInInterceptor() {
            override fun onPreSignIn(chain: Chain) {
                preferences.setSelectedProfile(chain.setCredentialsResponse.getSelectedProfile().profileId())
                val configurationInfo = WtcpKeyValueList(chain.setCredentialsResponse.configurationInfo())
                serverConfigurationInfoManager.processConfigurationInfo(configurationInfo)
                endpointFilterManager.sendEndpointPropertyFilterMessages()
                chain.proceed()
            }
        })

        sessionManager.addPreSignInInterceptor(channelManager.createChannelAvailabilityChain())
        sessionManager.addPreSignInInterceptor(AuthorizedUseInterceptor())
        addPreSignInInterceptor(sessionManager) { sessionController.activatePhoneLine() }
        sessionManager.addPreSignInInterceptor(channelManager.createChannelSetupChain())
    }

    override fun onRestoringSession() {
        super.onRestoringSession()
    }

    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        super.onSignedIn(setCredentialsResponse)
    }

    override fun onSigningOut() {
        super.onSigningOut()
    }

    override fun onSignedOut(
        signOutReason: SignOutReason,
        administrativeContact: String?,
        deviceId: String?
    ) {
        authorizedUseAccepted = false
    }

    /**
     * The flags are updated before the parked chain proceeds. The reference is then dropped, so a
     * repeated call cannot proceed the chain twice; if nothing is parked, only the flags change.
     */
    fun onAuthorizedUseAccepted() {
        authorizedUsePending = false
        authorizedUseAccepted = true
        authorizedUseChain?.proceed()
        authorizedUseChain = null
    }

    /**
     * The parked chain is dropped without proceeding, so this sign-in attempt goes no further. The
     * password, remember-me and biometrics preferences are reset and sign-out is requested.
     */
    fun onAuthorizedUseDeclined() {
        authorizedUseChain = null
        authorizedUsePending = false
        preferences.setPassword("")
        preferences.setRememberMe(false)
        preferences.setAreBiometricsAllowed(false)
        sessionController.requestSignout()
    }

    fun addAuthorizedUseListener(listener: AuthorizedUseListener) {
        authorizedUseListeners.add(listener)
    }

    fun removeAuthorizedUseListener(listener: AuthorizedUseListener) {
        authorizedUseListeners.remove(listener)
    }

    /**
     * Wraps a plain action as an interceptor that runs the action and then proceeds; if the action
     * throws, proceed is not reached.
     */
    private fun addPreSignInInterceptor(sessionManager: SessionManager, block: () -> Unit) {
        sessionManager.addPreSignInInterceptor(object : PreSignInInterceptor() {
            override fun onPreSignIn(chain: Chain) {
                block.invoke()
                chain.proceed()
            }
        })
    }

    inner class AuthorizedUseInterceptor : PreSignInInterceptor() {
        override fun onPreSignIn(chain: Chain) {
            Log.d("onPreSignIn(): preferences.isAuthorizedUseEnabled: " + preferences.isAuthorizedUseEnabled + ", session state: " + sessionManager.getState() + ", authorizedUseAccepted: " + authorizedUseAccepted)
            // Example: with the preference enabled, the session in SigningIn and no prior
            // acceptance, the chain is parked and listeners are notified. If any of the three
            // fails, for instance acceptance was already given, the chain proceeds at once.
            if (preferences.isAuthorizedUseEnabled && sessionManager.getState() is SigningIn && !authorizedUseAccepted) {
                authorizedUsePending = true
                authorizedUseChain = chain
                for (listener in authorizedUseListeners) {
                    listener.onShowAuthorizedUse()
                }
                // With no listeners, the chain stays parked and pending stays true; sign-in
                // continues only if something calls onAuthorizedUseAccepted.
                if (authorizedUseListeners.isEmpty()) {
                    Log.w("Authorized use enabled but there's no AuthorizedUseListener")
                }
            } else {
                authorizedUsePending = false
                chain.proceed()
            }
        }
    }

    interface AuthorizedUseListener {
        fun onShowAuthorizedUse()
    }
}
