/*
 * Adapts an interceptor chain to a Function; applying it ignores the argument and calls proceed.
 */
package com.zalvidor.wave512.thinclient.channel

import com.zalvidor.wave512.thinclient.sdk.session.PreSignInInterceptor
import java.util.function.Function

internal class ChannelSetupChainProceed(val chain: PreSignInInterceptor.Chain) :
        Function<Void?, Unit> {

    override fun apply(none: Void?) {
        chain.proceed()
    }
}
