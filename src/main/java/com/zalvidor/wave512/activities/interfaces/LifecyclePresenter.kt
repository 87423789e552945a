package com.zalvidor.wave512.activities.interfaces

/**
 * Interface for presenter that knows some basic lifecycle events
 */
interface LifecyclePresenter {
    fun onCreate()
    fun onPause()
    fun onResume()
    fun onDestroy()
    /**
     * Back navigation is delivered here as well as the lifecycle events.
     */
    fun onBackPressed()
}
