/*
 * A fire-and-forget send: it subscribes with a no-op callback and disposes the subscription at
 * once, so any response or error is ignored.
 */
@file:JvmName("MessageRouterExtKt")

package com.zalvidor.wave512.thinclient.sdk.router

import io.reactivex.functions.BiConsumer

fun MessageRouter.sendMessage(message: Any) {
    this
        .sendRequest<Void, Void>(message, Void::class.java, Void::class.java)
        .subscribe(BiConsumer<Response<Void, Void>, Throwable?> { _, _ -> }).dispose()
}
