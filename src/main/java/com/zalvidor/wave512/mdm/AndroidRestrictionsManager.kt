/*
 * Reads the app's managed restrictions from RestrictionsManager and runs a callback on each
 * ACTION_APPLICATION_RESTRICTIONS_CHANGED broadcast. Each doOnRestrictionsUpdated call registers
 * its own receiver, so two calls make both callbacks run on every change.
 */
package com.zalvidor.wave512.mdm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionsManager
import android.os.Bundle

/**
 * Default [RestrictionsManagerProxy] implementation which wraps an Android [RestrictionsManager].
 */
class AndroidRestrictionsManager(private val context: Context, private val restrictionsManager: RestrictionsManager) : RestrictionsManagerProxy {
    override fun getApplicationRestrictions(): Bundle? = restrictionsManager.applicationRestrictions

    override fun doOnRestrictionsUpdated(func: () -> Unit) {
        context.registerReceiver(object : BroadcastReceiver() {
            // The intent is ignored; func must read getApplicationRestrictions to see the new
            // values.
            override fun onReceive(context: Context, intent: Intent?) = func()
        }, IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED))
    }
}
