/*
 * Ties a WaveSessionController handler to a lifecycle. Once the observer is added, the handler is
 * attached on every onStart and detached on every onStop, so it is registered only while the owner
 * is started. The owner's class name is used as the log tag.
 */
package com.zalvidor.wave512.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler

class WaveSessionControllerAttacher(private val session: WaveSessionController, private val handler: WtcWeakReferenceHandler) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        val tag = owner::class.java.simpleName
        Log.tag(tag).d("$tag is attaching its handler to WaveSessionController")
        session.attach(handler)
    }

    override fun onStop(owner: LifecycleOwner) {
        val tag = owner::class.java.simpleName
        Log.tag(tag).d("$tag is detaching its handler from WaveSessionController")
        session.detach(handler)
    }
}

/**
 * Each call adds another observer, so calling it twice attaches the handler twice. An owner that
 * is already started still gets onStart, because the lifecycle replays earlier events to new
 * observers.
 */
fun LifecycleOwner.attachSessionController(session: WaveSessionController, handler: WtcWeakReferenceHandler) {
    lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))
}
