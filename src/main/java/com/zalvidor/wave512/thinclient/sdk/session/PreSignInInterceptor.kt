package com.zalvidor.wave512.thinclient.sdk.session

import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse

/**
 * An interceptor that gets called with the [SetCredentialsResponse] before signing in.
 * Interceptors are a mechanism intended to give the consuming app a last chance to intervene
 * before the SDK signs in.
 */
abstract class PreSignInInterceptor {
    companion object {
        /**
         * Lets callers write PreSignInInterceptor { proceed() }, with the block running with the
         * chain as receiver.
         */
        inline operator fun invoke(crossinline block: Chain.() -> Unit): PreSignInInterceptor {
            return object : PreSignInInterceptor() {
                override fun onPreSignIn(chain: Chain) {
                    block(chain)
                }
            }
        }
    }

    /**
     * Chain that must be used when calling the next interceptor. You should always call [Chain.proceed] when implementing
     * [PreSignInInterceptor.onPreSignIn] to ensure the chain is not aborted
     */
    interface Chain {
        val setCredentialsResponse: SetCredentialsResponse

        /**
         * Hands control to the next interceptor; if no interceptor calls it, the chain stops and
         * nothing after it runs.
         */
        fun proceed()
    }

    /**
     * Called when this interceptor is reached in the chain
     */
    abstract fun onPreSignIn(chain: Chain)

    // Indicates if the interceptor has been cancelled & [onPreSignIn] should not be called
    private var cancelled = false

    /**
     * Call [onPreSignIn] unless the interceptor has been cancelled
     * @param [chain] chain to pass to [onPreSignIn]
     */
    fun callOnPreSignIn(chain: Chain) {
        // After cleanUp, onPreSignIn is skipped and proceed is never called, so the chain ends at
        // this interceptor.
        if (!cancelled) {
            Log.d("Calling onPreSignIn() for interceptor: $this")
            onPreSignIn(chain)
        } else {
            Log.d("Interceptor is cancelled. Not calling onPreSignIn() ($this)")
        }
    }

    /**
     * Method for cleaning up the interceptor after it has been called. For example, if an interceptor
     * includes a long-running task, this method marks it as cancelled so that [onPreSignIn] does not
     * get called if the task completes *after* this method gets invoked
     */
    fun cleanUp() {
        // One-way flag: nothing in this class resets it, so a cleaned-up interceptor stays inert.
        cancelled = true
    }
}
