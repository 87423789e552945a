/*
 * Starts or stops push-to-talk toward a target and reports whether the request was handled.
 */
package com.zalvidor.wave512.thinclient.ptt

interface PTTInitiator
{
    fun startPTT(target: PTTTarget?): Boolean
    fun stopPTT(target: PTTTarget?): Boolean
}
