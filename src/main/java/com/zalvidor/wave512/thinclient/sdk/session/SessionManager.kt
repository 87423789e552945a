/*
 * Signs a client into and out of a proxy session by driving a ConnectionManager and sending
 * protocol requests through a MessageRouter. signIn stores the parameters, builds the open-session
 * and set-credentials requests, moves to SigningIn and asks for a connection. When the connection
 * reports CONNECTED, onConnected opens the session, sends credentials, and may resend them with a
 * profile chosen by the ProfileSelector. On success, a chain of pre-sign-in interceptors runs and
 * ends by setting SignedIn. Connection callbacks, unsolicited close messages and sign-in errors
 * move the state through RestoringSession, SigningOut and SignedOut; every change goes through
 * setState under one lock, and listeners are told on callbackExecutor.
 */
package com.zalvidor.wave512.thinclient.sdk.session

import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.Response
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ConfigChangeUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionError
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsError
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString

import io.reactivex.Maybe
import io.reactivex.Single

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * Signs into, and out of, the proxy.
 *
 * Signs in again when the proxy asks to try again or rejects the requested profile.
 *
 * Holds a copy of the sign in parameters so that it can sign in again with them.
 *
 * Provides info about the current signed in state.
 */
class SessionManager(private val connectionManager: ConnectionManager,
                     private val router: MessageRouter,
                     private val deviceId: String,
                     private val platformString: String,
                     private val callbackExecutor: Executor,
                     private val profileSelector: ProfileSelector = DefaultProfileSelector) :
        ConnectionManager.ConnectionStateChangeListener {
    /**
     * Lock object that guards `state` and most reads and writes of setCredentialsRequest. JVM
     * monitors are reentrant, so setState can be called from code already holding it.
     */
    private val connectionState = Any()

    /**
     * Copy-on-write lists let callbackExecutor iterate while other threads add or remove
     * listeners. This list keeps duplicates; profileUpdatedListeners does not.
     */
    private val listeners = CopyOnWriteArrayList<SessionManagerListener>()
    private val profileUpdatedListeners = CopyOnWriteArrayList<SessionManagerProfileUpdatedListener>()

    /**
     * Last sign-in parameters. setState never clears them, so signIn(), getUsername and
     * currentServerAddress keep working after sign out. switchProfile and handleSignInSuccess
     * rewrite the profile.
     */
    private var signInRequest: SignInRequest? = null

    /**
     * Credentials sent after each session open, including after reconnects. SigningOut and
     * SignedOut null it, while profile switches and INVALID_PROFILE_ID replies replace it with a
     * new profile. onConnected throws if it is null in an active state.
     */
    private var setCredentialsRequest: SetCredentialsRequest? = null

    /**
     * Built once per signIn and resent unchanged on every reconnect.
     */
    private var openSessionRequest: OpenSessionRequest? = null
    /**
     * Set only when an open-session reply succeeds, and cleared on RestoringSession, SigningOut
     * and SignedOut. getProxyVersion is therefore null outside an open session.
     */
    private var openSessionResponse: OpenSessionResponse? = null

    /**
     * Own endpoint id taken from the first ChannelActivityUnsolicited that flags an endpoint as
     * self. Every state change except SignedIn clears it.
     */
    internal var selfEndpointId: String? = null
    /**
     * Chain parked by the first built-in interceptor while the endpoint id is unknown;
     * registerSelfEndpointObservable resumes it once the id arrives.
     */
    internal var selfEndpointInterceptorChain: PreSignInInterceptor.Chain? = null
    /**
     * Rebuilt on each successful sign-in. It is cleaned up when entering SigningIn.
     */
    internal var preSignInInterceptorChain: PreSignInInterceptorChainImpl? = null
    /**
     * Cleared on every SigningIn, so interceptors added before signIn() are dropped.
     * handleSignInSuccess appends its two built-in interceptors after any added via
     * addPreSignInInterceptor.
     */
    internal var preSignInInterceptors: MutableList<PreSignInInterceptor> = mutableListOf()

    /**
     * Set by switchProfile and reset on CONNECTED or DISCONNECTED. It is passed into
     * RestoringSession on RECONNECTING, so a restore caused by a profile switch can be told apart.
     */
    private var isSwitchingProfile: Boolean = false

    // Guarded by connectionState
    private var state: SessionState = SignedOut(SignOutReason.SIGN_OUT_CALLED)

    /**
     * Every method has an empty default, so implementers override only what they need. All calls
     * arrive on callbackExecutor, never on the caller's thread.
     */
    interface SessionManagerListener {
        /**
         * The client is about to attempt to sign into the proxy.
         *
         * Use this to know when a signInSession attempt has begun successfully.
         */
        fun onSigningIn() {}

        /**
         * The client is attempting to restore its session to the proxy.
         */
        fun onRestoringSession() {}

        /**
         * The client signed into the proxy.
         *
         * Use this to know when the signInSession attempt has completed successfully.
         */
        fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {}

        /**
         * The client is about to attempt to sign out of a proxy.
         */
        fun onSigningOut() {}

        /** The client signed out of a proxy */
        fun onSignedOut(signOutReason: SignOutReason,
                        administrativeContact: String?,
                        deviceId: String?) {}
    }

    /**
     * Called on callbackExecutor after the selected profile's name in the stored
     * SetCredentialsResponse has been replaced.
     */
    interface SessionManagerProfileUpdatedListener {
        /** The name of the selected profile was updated */
        fun onProfileNameUpdated(newName: String)
    }

    /** Add a listener for session state changes. */
    fun addListener(listener: SessionManagerListener) {
        // No duplicate check: a listener added twice gets every callback twice.
        listeners.add(listener)
    }

    fun removeListener(listener: SessionManagerListener) {
        listeners.remove(listener)
    }

    /**
     * Adding the same listener again is ignored.
     */
    fun addProfileUpdatedListener(listener: SessionManagerProfileUpdatedListener) {
        if (!profileUpdatedListeners.contains(listener)) {
            profileUpdatedListeners.add(listener)
        }
    }

    fun removeProfileUpdatedListener(listener: SessionManagerProfileUpdatedListener) {
        profileUpdatedListeners.remove(listener)
    }

    /**
     * Registers before any sign-in, so close and config messages are handled whenever they arrive
     * for the lifetime of this manager.
     */
    init {
        connectionManager.addConnectionStateListener(this)

        // Reacts to the proxy ending the session; see handleCloseSessionUnsolicited for the retry
        // and sign-out cases.
        router.register(CloseSessionUnsolicited::class.java)
                .subscribe(::handleCloseSessionUnsolicited)

        // Only PROFILE_NAME_UPDATED changes are acted on. The empty error consumer keeps a stream
        // error from reaching RxJava's global error handler.
        router.register(ConfigChangeUnsolicited::class.java)
                .subscribe({ unsolicited: ConfigChangeUnsolicited ->
                    if (unsolicited.changeType() == ConfigChangeType.PROFILE_NAME_UPDATED) {
                        updateProfileName(unsolicited.profileName())
                    }
                }, { })
    }

    /**
     * Sign into the [server] as [username] with [password] and [profileId].
     *
     * Use [addListener] to register to be notified about the success or failure of the sign in.
     *
     * The call is ignored if the connection is not disconnected or the session is not signed out.
     */
    fun signIn(username: String, password: String, profileId: String, server: String) {
        // First guard: the connection must be fully DISCONNECTED. CONNECTING, CONNECTED,
        // RECONNECTING and so on make the call a logged no-op.
        val cmState = connectionManager.connectionState
        when (cmState) {
            ConnectionManager.State.DISCONNECTED -> {}
            else -> {
                Log.w("signIn() called while not disconnected (connection state: " +
                        "$cmState). Ignoring call.")
                return
            }
        }

        // Second guard: the session must be SignedOut as well. Both guards return silently, so
        // callers learn the outcome only through listeners.
        synchronized(connectionState) {
            when (state) {
                is SignedOut -> {}
                else -> {
                    Log.w("signIn() called while not signed out (state: $state). Ignoring call.")
                    return
                }
            }
        }

        // Kept so that signIn() without arguments, switchProfile and later reconnects can reuse
        // the same values.
        signInRequest = SignInRequest(username, password, profileId, server)

        // Audio type, audio scale and session timeout are fixed here; only platformString and
        // deviceId come from the constructor.
        openSessionRequest = OpenSessionRequest.builder()
                .audioType(AudioType.OPUS_NB_VOICE)
                .audioScale(2)
                .sessionTimeout(120)
                .platformString(platformString)
                .deviceId(deviceId)
                .build()

        setCredentialsRequest = SetCredentialsRequest.builder()
                .username(username)
                .password(password)
                .profile(profileId)
                .license("{LICENSE-KEY-PLACEHOLDER}")
                .build()

        // Entering SigningIn before connecting matters because onConnected ignores CONNECTED while
        // SignedOut. The state change also resets the endpoint id and the interceptor list.
        setState(SigningIn)

        // Returns before the sign-in finishes; the rest runs from onConnectionStateChanged when
        // the connection reports CONNECTED.
        connectionManager.connect(server)
    }

    /**
     * Sign in again with the last known values for [signIn].
     *
     * @return Whether the sign in attempt will be performed. False if there was no previously
     *   stored sign in parameters.
     */
    fun signIn(): Boolean {
        // Returns true whenever parameters are stored, even if the inner signIn ignores the call
        // because of the connection or session state.
        val request = signInRequest
        if (request != null) {
            signIn(request.username, request.password, request.profileId, request.server)
            return true
        } else {
            Log.w("signIn() called when no stored sign in parameters present")
            return false
        }
    }

    /** Sign out and disconnect from the client */
    fun signOut() {
        // Signing out twice, or after sign out, is a logged no-op.
        synchronized(connectionState) {
            when (state) {
                is SigningOut, is SignedOut -> {
                    Log.d("signOut() called in wrong state: $state")
                    return
                }
                else -> {}
            }
        }
        Log.d("signOut() called")

        // SigningOut is set before disconnecting so that the DISCONNECTING callback ignores the
        // change. DISCONNECTED then turns it into SignedOut with SIGN_OUT_CALLED instead of a
        // connection-failure reason.
        setState(SigningOut(SignOutReason.SIGN_OUT_CALLED))
        // The close request is sent but its reply is not awaited: the subscription is disposed at
        // once and the disconnect follows.
        router.sendRequest<Any, Any>(CloseSessionRequest.create(), null, null)
                .subscribe { _, _ -> }
                .dispose()
        connectionManager.disconnect()
    }

    fun getProxyVersion(): VersionString? = openSessionResponse?.serverVersion()

    /**
     * Rebuilds the selected ProfileInfo with the same id and the new name, writing it into the
     * stored response's profile list in place. For example, with selectedProfile() = 1 and
     * profiles [A, B], the list becomes [A, B renamed]. Outside SignedIn, or with no profile
     * selected, nothing happens.
     */
    private fun updateProfileName(newProfileName: String) {
        when (val state = this.state) {
            is SignedIn -> {
                if (state.setCredentialsResponse.isProfileSelected) {
                    val profiles: MutableList<ProfileInfo> = state.setCredentialsResponse.profiles()
                    // Here selectedProfile() is used as an index into profiles().
                    val selectedProfile = state.setCredentialsResponse.selectedProfile().toInt()

                    profiles[selectedProfile] = ProfileInfo.create(
                            profiles[selectedProfile].profileId(),
                            newProfileName)
                    // Listeners run later on the executor, after the list has already been
                    // updated.
                    callbackExecutor.execute {
                        for (listener in profileUpdatedListeners) {
                            listener.onProfileNameUpdated(newProfileName)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Returns null, after logging an error, until the self endpoint id has been received for the
     * current session.
     */
    fun getSelfEndpointID(): String? {
        val selfEndpointID = selfEndpointId
        if (selfEndpointID == null) {
            Log.e("getSelfEndpointID() called when no stored sign in parameters present")
        }
        return selfEndpointID
    }

    fun getUsername(): String? {
        val request = signInRequest
        return if (request != null) {
            request.username
        } else {
            Log.e("getUsername() called when no stored sign in parameters present")
            null
        }
    }

    /** Switch profiles */
    fun switchProfile(profileId: String) {
        // Updates both stored requests with the new profile, then reconnects. RECONNECTING turns
        // SignedIn into RestoringSession(true), and the following CONNECTED makes onConnected
        // resend the credentials with the new profile.
        Log.i("Switching profile to $profileId")

        signInRequest?.let { request ->
            signInRequest = SignInRequest(request.username, request.password, profileId, request.server)
        }
        synchronized(connectionState) {
            // After sign out setCredentialsRequest is null, so only signInRequest picks up the new
            // profile.
            setCredentialsRequest?.let {
                setCredentialsRequest = it.withProfile(profileId)
            }
        }

        isSwitchingProfile = true
        connectionManager.reconnect()
    }

    fun getProfiles(): List<ProfileInfo>? {
        // Returns the profile list of the live SetCredentialsResponse, so later in-place renames
        // show up in the returned list.
        return when (val state = this.state) {
            is SignedIn -> {
                state.setCredentialsResponse.profiles()
            }
            else -> {
                Log.w("getProfiles() called while not signed in. State: $state")
                null
            }
        }
    }

    fun getSelectedProfile(): ProfileInfo? {
         return when (val state = this.state) {
             is SignedIn -> {
                 // check throws IllegalStateException if a SignedIn state holds a response without
                 // a selected profile.
                 check(state.setCredentialsResponse.isProfileSelected) {
                     "State is SignedIn but no profile is selected"
                 }

                 state.setCredentialsResponse.selectedProfile
             }
            else -> {
                Log.w("getSelectedProfile() called while not signed in. State: $state")
                null
            }
        }
    }

    /** The address of the server to which the client is currently connected */
    val currentServerAddress: String?
        get() {
            // Reads the stored sign-in parameters, so after sign out this still returns the last
            // requested server.
            val request = signInRequest
            return if (request != null) {
                request.server
            } else {
                Log.e("currentServerAddress accessed when no stored sign in parameters present")
                null
            }
        }

    /**
     * Reads under the lock, so a caller sees either the old or the new state, never one in the
     * middle of a setState.
     */
    fun getState(): SessionState {
        synchronized(connectionState) {
            return state
        }
    }

    /**
     * Not synchronized, and the list is cleared on the next SigningIn.
     */
    fun addPreSignInInterceptor(preSignInInterceptor: PreSignInInterceptor) {
        preSignInInterceptors.add(preSignInInterceptor)
    }

    /**
     * Maps connection transitions to session states: CONNECTED starts the session handshake,
     * DISCONNECTING and DISCONNECTED lead to SigningOut and SignedOut, and RECONNECTING leads to
     * SigningIn or RestoringSession. Other connection states are ignored.
     */
    override fun onConnectionStateChanged(oldState: ConnectionManager.State,
                                          newState: ConnectionManager.State,
                                          reason: ConnectionManager.Reason) {
        when (newState) {
            ConnectionManager.State.CONNECTED -> {
                // A profile switch is considered finished once connected, whether or not the
                // handshake then succeeds.
                isSwitchingProfile = false
                onConnected()
            }
            // Only an active session gets a reason derived from the connection failure code. An
            // existing SigningOut keeps its own reason, such as SIGN_OUT_CALLED.
            ConnectionManager.State.DISCONNECTING -> {
                synchronized(connectionState) {
                    when (state) {
                        is SignedOut, is SigningOut -> {
                            Log.i("Connection state changed to ${newState.name} while $state. Ignoring")
                            return
                        }
                        else -> {}
                    }
                    setState(SigningOut(SignOutReason.fromConnectionFailureReason(reason.code)))
                }
            }
            ConnectionManager.State.DISCONNECTED -> {
                isSwitchingProfile = false

                // The state is read under the lock, but the transition below takes the lock again
                // inside setState.
                val currentState: SessionState = synchronized(connectionState) { state }

                when (currentState) {
                    is SigningOut -> {
                        // Carries over the reason, contact and hashed device id stored by whoever
                        // started the sign out, for example handleSignInFailure, so onSignedOut
                        // receives them.
                        setState(SignedOut(currentState.signOutReason,
                                currentState.contact,
                                currentState.hashedDeviceId))
                    }
                    else -> {
                        // Two steps make listeners see onSigningOut before onSignedOut even when
                        // the disconnect was not preceded by a SigningOut state. Both use the same
                        // connection failure reason.
                        setState(SigningOut(SignOutReason.fromConnectionFailureReason(reason.code)))
                        setState(SignedOut(SignOutReason.fromConnectionFailureReason(reason.code)))
                    }
                }
            }
            // A reconnect during the first sign-in re-enters SigningIn, which notifies onSigningIn
            // again and clears interceptors. A reconnect after sign-in becomes RestoringSession,
            // flagged when it came from switchProfile.
            ConnectionManager.State.RECONNECTING -> {
                synchronized(connectionState) {
                    when (state) {
                        is SignedOut, is SigningOut -> {
                            Log.i("Connection state changed to ${newState.name} while $state. Ignoring")
                            return
                        }
                        is SigningIn -> setState(SigningIn)
                        else -> setState(RestoringSession(isSwitchingProfile))
                    }
                }
            }
            else -> {}
        }

    }


    /**
     * Only SigningOut to SigningOut and SignedOut to SignedOut are dropped, so the first reason
     * recorded for a sign out wins. Any other transition, including one to an equal state, is
     * applied and notifies listeners again.
     */
    internal fun setState(newState: SessionState) {
        synchronized(connectionState) {
            if (state is SigningOut && newState is SigningOut ||
                    state is SignedOut && newState is SignedOut) {
                Log.d("Not changing state from $state to $newState")
                return
            }
            Log.d("Changing SessionManager state from $state to $newState")
            if (state == newState) {
                Log.d("Re-setting SessionManager state to $state")
            }

            state = newState

            // Listener calls are queued on callbackExecutor while the lock is held. They can run
            // after the state has already moved on, so listeners should call getState if they need
            // the current value.
            when (newState) {
                is SigningIn -> {
                    // A fresh sign-in forgets the previous endpoint id and tears down the previous
                    // interceptor chain and list.
                    selfEndpointId = null
                    preSignInInterceptorChain?.cleanUp()
                    preSignInInterceptors.clear()
                    callbackExecutor.execute {
                        for (listener in listeners) {
                            listener.onSigningIn()
                        }
                    }
                }
                is RestoringSession -> {
                    // setCredentialsRequest is kept on purpose so the reconnect can resend it,
                    // while the old session's response is dropped.
                    selfEndpointId = null
                    openSessionResponse = null
                    callbackExecutor.execute {
                        for (listener in listeners) {
                            listener.onRestoringSession()
                        }
                    }
                }
                is SignedIn -> {
                    callbackExecutor.execute {
                        for (listener in listeners) {
                            listener.onSignedIn(newState.setCredentialsResponse)
                        }
                    }
                }
                is SigningOut -> {
                    // Clearing setCredentialsRequest ends any retry path. handleSignInFailure and
                    // handleCloseSessionUnsolicited then log instead of reconnecting.
                    openSessionResponse = null
                    setCredentialsRequest = null
                    selfEndpointId = null
                    callbackExecutor.execute {
                        for (listener in listeners) {
                            listener.onSigningOut()
                        }
                    }
                }
                is SignedOut -> {
                    openSessionResponse = null
                    setCredentialsRequest = null
                    selfEndpointId = null
                    callbackExecutor.execute {
                        for (listener in listeners) {
                            listener.onSignedOut(newState.signOutReason, newState.contact, newState.hashedDeviceId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the session handshake: open the session, then send credentials, then hand success to
     * the interceptor chain. Each failure path has already set a SigningOut or RestoringSession
     * state before the stream ends, and the outer lock is held only while the stream is built and
     * subscribed.
     */
    private fun onConnected() {
        synchronized(connectionState) {
            when (state) {
                is SignedOut, is SigningOut -> {
                    Log.d("onConnected() called in wrong state: $state. Ignoring")
                    return
                }
                else -> {}
            }

            // Every active state is entered only after signIn has stored the requests, so a null
            // here means the state and the requests disagree.
            if (setCredentialsRequest == null) {
                throw IllegalStateException("onConnected while setCredentialsRequest == null. State: $state, " +
                        "CM state: ${connectionManager.connectionState}")
            }

            // Inside, the lock is taken again for each step that reads setCredentialsRequest,
            // because switchProfile or a failure may replace or clear it while a reply is pending.
            getOpenSessionObservable(openSessionRequest
                    ?: throw IllegalStateException("onConnected while openSessionRequest == null"))
                    .flatMap { _ ->
                        synchronized(connectionState) {
                            if (setCredentialsRequest == null) {
                                throw RuntimeException("Failed to sign in. Session opened when setCredentialsRequest == null")
                            }
                            // Uses the request current at the time the open-session reply arrives,
                            // so a profile switched meanwhile is honoured.
                            getSignInObservable(setCredentialsRequest!!)
                        }
                    }
                    .filter { result ->
                        if (result.error == null) {
                            true
                        } else {
                            // The failure handler decides between retrying and signing out; the
                            // exception only ends this stream.
                            handleSignInFailure(result.error!!)
                            throw RuntimeException("Failed to set credentials: ${result.error}")
                        }
                    }
                    .toSingle()
                    .doOnSuccess { result ->
                        if (result.response == null) {
                            // Reached only if a reply carries neither response nor error.
                            throw IllegalStateException("Sign in failure should have been handled upstream")
                        } else {
                            // Only responses without an error get here; when no profile was
                            // selected, it is the second reply sent by getSignInObservable.
                            handleSignInSuccess(result.response!!)
                        }
                    }
                    .doOnError { throwable ->
                        if (throwable is ProfileNotSelectable) {
                            Log.w("Failed to sign in, no profiles available that can be selected")
                            setState(SigningOut(SignOutReason.PROFILE_CAN_NOT_BE_SELECTED))
                            connectionManager.disconnect()
                        } else {
                            // toMaybe().onErrorComplete() turns every error into completion, so
                            // this subscribe needs no error handler.
                            Log.w(throwable, "Failed to sign in")
                        }
                    }
                    .toMaybe().onErrorComplete().subscribe()
        }
    }

    /**
     * Waits for the first ChannelActivityUnsolicited that lists an endpoint flagged as self.
     * Messages without one map to an empty Maybe and are skipped. firstOrError then takes that id
     * and ends the subscription, so each successful sign-in registers once.
     */
    private fun registerSelfEndpointObservable() {
        router.register(ChannelActivityUnsolicited::class.java)
                .flatMapMaybe { unsolicited ->
                    unsolicited.endpoints().forEach { channelActivity ->
                        run {
                            val endpointFlags = channelActivity.endpointInfo().endpointFlags()
                            if (endpointFlags.isSelf()) {
                                // This label returns from the flatMapMaybe lambda from inside
                                // forEach, so the first self endpoint in the list wins.
                                return@flatMapMaybe Maybe.just(channelActivity
                                        .endpointInfo()
                                        .endpointId().value())
                            }
                        }
                    }

                    Maybe.empty<String>()
                }
                .firstOrError()
                .doOnSuccess { endpointId ->
                    Log.d("Received own endpoint ID: $endpointId")
                    // The id is stored before the parked chain resumes, so the gate interceptor is
                    // satisfied by then.
                    selfEndpointId = endpointId
                    selfEndpointInterceptorChain?.proceed()
                }
                .doOnError { throwable -> Log.w(throwable, "Failed to get own endpoint ID") }
                .subscribe()
    }

    /**
     * return a single observable which will emit one item which will be a update success or failure
     */
    private fun getSignInObservable(setCredentialsRequest: SetCredentialsRequest): Single<Response<SetCredentialsResponse, SetCredentialsError>> {
        // Returns the credentials reply. If that reply has no selected profile, it asks
        // profileSelector to choose one. With a choice, it resends the stored request with that
        // profile and returns the second reply; for example, from profiles [P1, P2] with none
        // selected, a choice of P2 sends a second request for P2. With no choice and a non-empty
        // list it throws ProfileNotSelectable, while an empty list passes the first reply through.
        // Error replies pass through unchanged.
        return router.sendRequest(setCredentialsRequest, SetCredentialsResponse::class.java, SetCredentialsError::class.java)
                .flatMap { result ->
                    run {
                        result.response?.let { response ->
                            if (!response.isProfileSelected) {
                                val selectedProfileId = profileSelector.selectProfile(response.profiles())?.profileId()
                                if (selectedProfileId != null) {
                                    return@flatMap synchronized(connectionState) {
                                        val localSetCredentialsRequest = this@SessionManager.setCredentialsRequest
                                                ?: throw RuntimeException("SetCredentialsRequest completed while setCredentialsRequest == null")

                                        router.sendRequest(localSetCredentialsRequest.withProfile(selectedProfileId), SetCredentialsResponse::class.java, SetCredentialsError::class.java)
                                    }
                                }
                                if (response.profiles().isNotEmpty()) {
                                    throw ProfileNotSelectable()
                                } else {
                                    Log.w("SetCredentialsResponse with no profiles")
                                }
                            }
                        }

                        return@flatMap Single.just(result)
                    }
                }
    }


    /**
     * return a single observable which will emit one item which will be a open session success or failure
     */
    private fun getOpenSessionObservable(openSessionRequest: OpenSessionRequest): Single<Response<OpenSessionResponse, OpenSessionError>> {
        // Emits only successful open-session replies and stores each one under the lock. An error
        // reply triggers a sign out via handleOpenSessionError and then fails the stream, as does
        // a reply with neither response nor error.
        return router.sendRequest(openSessionRequest, OpenSessionResponse::class.java, OpenSessionError::class.java)
                .filter { result ->
                    if (result.response != null) {
                        synchronized(connectionState) {
                            if (setCredentialsRequest == null) {
                                throw RuntimeException("Session opened but setCredentialsRequest == null")
                            }

                            openSessionResponse = result.response!!
                        }
                        true
                    } else if (result.error != null) {
                        handleOpenSessionError(result.error!!)
                        throw RuntimeException("Session could not be opened: ${result.error}")
                    } else {
                        throw RuntimeException("Session opened")
                    }
                }
                .toSingle()
    }

    /**
     * TRY_AGAIN restores the session over a reconnect with the same credentials.
     * INVALID_PROFILE_ID rewrites the stored credentials with an empty profile id and reconnects.
     * Any other error signs out with a reason mapped from the error code.
     */
    private fun handleCloseSessionUnsolicited(closeSessionUnsolicited: CloseSessionUnsolicited) {
        Log.e("CloseSessionUnsolicited: $closeSessionUnsolicited")
        if (closeSessionUnsolicited.error() == ErrorCode.TRY_AGAIN) {
            setState(RestoringSession())
            connectionManager.reconnect()
        } else if (closeSessionUnsolicited.error() == ErrorCode.INVALID_PROFILE_ID) {
            synchronized(connectionState) {
                val setCredentialsRequest = setCredentialsRequest
                if (setCredentialsRequest != null) {
                    this.setCredentialsRequest = setCredentialsRequest.withProfile("")
                    Log.w("Trying to sign in again without a specific profile")
                    setState(RestoringSession())
                    connectionManager.reconnect()
                } else {
                    Log.wtf("CloseSessionUnsolicited for INVALID_PROFILE_ID received while setCredentialsRequest == null. Should never happen.")
                }
            }
        } else {
            setState(SigningOut(SignOutReason.fromErrorCode(closeSessionUnsolicited.error())))
            connectionManager.disconnect()
        }
    }

    /**
     * Records the profile actually selected, then runs the interceptor chain. That chain ends in
     * SignedIn only after the own endpoint id is known and every interceptor has proceeded.
     */
    private fun handleSignInSuccess(setCredentialsResponse: SetCredentialsResponse) {
        val profileId = setCredentialsResponse.selectedProfile.profileId()

        // Later calls to signIn() therefore reuse the profile the proxy selected, for example one
        // picked by the selector, rather than the one first requested.
        signInRequest?.let {
            val username = it.username
            val password = it.password
            val serverAddress = it.server
            // Remember the profile we actually signed in with
            signInRequest = SignInRequest(username, password, profileId, serverAddress)
        }
        // Started before the interceptors run, so an id that arrives quickly is captured either
        // before or after the gate interceptor checks it.
        registerSelfEndpointObservable()

        // The list is built and the chain started on the executor, so user interceptors run on the
        // same thread as the listener callbacks.
        callbackExecutor.execute {
            addPreSignInInterceptor(object : PreSignInInterceptor() {
                // Gate: if the endpoint id is still unknown, the chain is parked and
                // registerSelfEndpointObservable calls proceed later. Otherwise it continues at
                // once.
                override fun onPreSignIn(chain: Chain) {
                    if (selfEndpointId == null) {
                        selfEndpointInterceptorChain = chain
                        return
                    } else {
                        chain.proceed()
                    }
                }
            })
            addPreSignInInterceptor(object : PreSignInInterceptor() {
                override fun onPreSignIn(chain: Chain) {
                    // Last interceptor: it sets SignedIn with the response carried by the chain
                    // and does not proceed any further.
                    setState(SignedIn(chain.setCredentialsResponse))

                }
            })

            preSignInInterceptorChain = PreSignInInterceptorChainImpl(preSignInInterceptors, setCredentialsResponse)
            preSignInInterceptorChain?.proceed()
        }
    }

    /**
     * INVALID_PROFILE_ID retries over a reconnect with a profile picked from the error's profile
     * list, or an empty id when there is no list or no pick. The state stays as it is until
     * RECONNECTING moves it. Other errors sign out, keeping the error's contact and hashed device
     * id for onSignedOut.
     */
    private fun handleSignInFailure(error: SetCredentialsError) {
        Log.w("Failed to sign in: $error")
        if (error.error() == ErrorCode.INVALID_PROFILE_ID) {
            val profileId = error.profiles()?.let { profileSelector.selectProfile(it)?.profileId() ?: "" } ?: ""
            synchronized(connectionState) {
                if (setCredentialsRequest != null) {
                    Log.w("Retrying sign in with profile: $profileId")
                    setCredentialsRequest = setCredentialsRequest!!.withProfile(profileId)
                    connectionManager.reconnect()
                } else {
                    Log.wtf("SetCredentialsRequest erred while setCredentialsRequest == null")
                }
            }
        } else {
            setState(SigningOut(SignOutReason.fromErrorCode(error.error()), error.contact(), error.hashedDeviceId()))
            connectionManager.disconnect()
        }
    }

    /**
     * Any open-session error is reported as the generic connection failure reason.
     */
    private fun handleOpenSessionError(error: OpenSessionError) {
        Log.w("Failed to open session: $error")
        setState(SigningOut(SignOutReason.CONNECTION_FAILED_GENERIC))
        connectionManager.disconnect()
    }

    /**
     * Holds the plain values needed to call signIn again.
     */
    private data class SignInRequest(val username: String,
                                     val password: String,
                                     val profileId: String,
                                     val server: String)

    /**
     * Marker type that onConnected matches with `is` to choose the PROFILE_CAN_NOT_BE_SELECTED
     * sign-out reason.
     */
    @SuppressWarnings("TooGenericExceptionClass")
    private class ProfileNotSelectable : RuntimeException()
}
