package com.zalvidor.wave512.thinclient.util

import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.reflect.KClass

/**
 * Wraps a MessageRouter so that a listen block can register handlers. Both onMain forms subscribe
 * to one message type and hand each message to the callback on the Android main thread. In the
 * KClass extension form, the receiver only fixes T and is otherwise unused.
 */
class RouterProxy(val router: MessageRouter) {

    internal inline fun <reified T : Any> KClass<T>.onMain(noinline callback: (T) -> Unit) {
        router.register(T::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback)
    }

    internal inline fun <reified T : Any> onMain(noinline callback: (T) -> Unit) {
        router.register(T::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback)
    }

}
