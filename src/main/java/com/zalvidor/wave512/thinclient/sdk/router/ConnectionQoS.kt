package com.zalvidor.wave512.thinclient.sdk.router

import io.reactivex.Observable

/**
 * ConnectionQoS - this class provides connection quality of service (QoS)
 * information for a given connection
 */
interface ConnectionQoS {
    /**
    * Notifier of changes to average network latency
    * @return Average latency
    */
    val latency: Observable<Int>
}
