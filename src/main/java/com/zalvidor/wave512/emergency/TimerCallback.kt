/*
 * Receives countdown events from EmergencyTimer: the remaining milliseconds on each tick, then a
 * finish call.
 */
package com.zalvidor.wave512.emergency

interface TimerCallback {
    fun onTick(millisUntilFinished: Long)
    fun onFinish()
}
