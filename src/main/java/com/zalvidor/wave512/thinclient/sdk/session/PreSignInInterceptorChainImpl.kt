/*
 * Runs PreSignInInterceptors one at a time. Each proceed() hands the head interceptor a new chain
 * that holds the rest of the list, so the next interceptor runs only when the current one calls
 * proceed().
 */
package com.zalvidor.wave512.thinclient.sdk.session

import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse

/**
 * Implementation of [PreSignInInterceptor.Chain]
 */
class PreSignInInterceptorChainImpl(
    private val interceptors: List<PreSignInInterceptor>,
    private val response: SetCredentialsResponse
) : PreSignInInterceptor.Chain {

    override val setCredentialsResponse: SetCredentialsResponse
        get() = response

    override fun proceed() {
        if (interceptors.isEmpty()) {
            Log.d("proceed(): end of chain reached")
        } else {
            // Anonymous classes, such as those built by PreSignInInterceptor.invoke, have an empty
            // simpleName, so their toString() is logged instead.
            Log.d("proceed(): remaining interceptor chain: ${interceptors.joinToString { interceptor ->
                val simpleName: String? = interceptor.javaClass.simpleName
                if (simpleName.isNullOrEmpty()) interceptor.toString() else simpleName
            }}")
        }

        // drop(1) leaves this chain's list unchanged. For example, with [A, B], A gets chain [B],
        // and B's proceed() reaches an empty chain, where firstOrNull() calls nothing.
        interceptors.firstOrNull()?.callOnPreSignIn(PreSignInInterceptorChainImpl(interceptors.drop(1), response))
    }

    /**
     * Cancel any long running tasks covered by the interceptors in [interceptors]
     */
    fun cleanUp() {
        // On the first chain this reaches every interceptor; a chain built by proceed() holds only
        // the remaining ones.
        interceptors.forEach { it.cleanUp() }
    }
}
