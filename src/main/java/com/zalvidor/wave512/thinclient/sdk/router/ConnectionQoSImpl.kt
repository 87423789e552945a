/*
 * Turns latency reports from a NetworkLatencyInjectorInterceptor into an observable stream. The
 * constructor makes this object the interceptor's listener, then seeds the stream with the
 * interceptor's current average.
 */
package com.zalvidor.wave512.thinclient.sdk.router

import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class ConnectionQoSImpl (latencyInjector : NetworkLatencyInjectorInterceptor) : ConnectionQoS {

    override val latency: Observable<Int>
        get() = messageStream

    /**
     * A BehaviorSubject replays its latest value, so each new subscriber gets the current latency
     * at once. It holds 0 until init pushes the real average.
     */
    private val messageStream: Subject<Int> = BehaviorSubject.createDefault(0)

    init {
        latencyInjector.listener = object : NetworkLatencyInjectorInterceptor.LatencyListener {
            override fun onAverageLatencyUpdated(averageLatencyMs: Int) = messageStream.onNext(averageLatencyMs)
        }

        // immediately let users know the current latency on the connected network
        messageStream.onNext(latencyInjector.averageLatency)
    }
}
