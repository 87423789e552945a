package com.zalvidor.wave512.mdm

import android.os.Bundle

/** Wrapper interface for an Android [RestrictionsManager]. */
interface RestrictionsManagerProxy {
    /**
     * Execute [func] when the application's MDM restrictions are updated.
     */
    fun doOnRestrictionsUpdated(func: () -> Unit)

    /**
     * Nullable, so callers must cope with no restrictions bundle.
     */
    fun getApplicationRestrictions(): Bundle?
}
