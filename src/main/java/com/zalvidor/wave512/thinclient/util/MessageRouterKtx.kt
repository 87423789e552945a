/*
 * Adds MessageRouter extensions: registerOnMain subscribes a receiver-style callback for one
 * message type on the main thread, and listen runs a block on a RouterProxy.
 */
package com.zalvidor.wave512.thinclient.util

import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter

import io.reactivex.android.schedulers.AndroidSchedulers

inline fun <reified T : Any> MessageRouter.registerOnMain(noinline callback: T.() -> Unit) {
    register(T::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(callback)
}

fun MessageRouter.listen(func: RouterProxy.() -> Unit) {
    val proxy = RouterProxy(this)
    proxy.func()
}
