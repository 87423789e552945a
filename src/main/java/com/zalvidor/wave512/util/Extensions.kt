/*
 * Small Android helpers: a non-null LiveData read, a tablet check, and a way to tie
 * session-manager callbacks to a lifecycle so the listener is registered only between start and
 * stop.
 */
package com.zalvidor.wave512.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason

/**
 * Throws NullPointerException when the LiveData holds no value yet.
 */
fun <T> LiveData<T>.value(): T = value!!

fun Context.isTablet(): Boolean {
    // Screen layouts of size large or bigger count as tablets, and the named manufacturer and
    // model counts as a tablet whatever its screen size.
    return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ||
            (Build.MANUFACTURER == "Malata" || Build.MANUFACTURER == "malata") && Build.MODEL == "UV350"
}

fun SessionManager.listen(
        lifecycleOwner: LifecycleOwner,
        onSigningIn: () -> Unit = {},
        onSignedIn: (SetCredentialsResponse) -> Unit = {},
        onRestoringSession: () -> Unit = {},
        onSigningOut: () -> Unit = {},
        onSignedOut: (SignOutReason, String?, String?) -> Unit = {_, _, _ ->}
) {
    // Each call makes one adapter object, so adding and removing the listener use the same
    // instance.
    val listener = object : SessionManager.SessionManagerListener {
        override fun onSigningIn() = onSigningIn.invoke()
        override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) = onSignedIn.invoke(setCredentialsResponse)
        override fun onRestoringSession() = onRestoringSession.invoke()
        override fun onSigningOut() = onSigningOut.invoke()
        override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) =
                onSignedOut.invoke(signOutReason, administrativeContact, deviceId)
    }

    // The listener is added on each start and removed on each stop, so callbacks arrive only while
    // the owner is started, and it is added again after every restart.
    lifecycleOwner.lifecycle.addObserver(object: DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            Log.d("On Start")
            this@listen.addListener(listener)
        }

        override fun onStop(owner: LifecycleOwner) {
            this@listen.removeListener(listener)
            Log.d("OnStop")
        }
    })
}
