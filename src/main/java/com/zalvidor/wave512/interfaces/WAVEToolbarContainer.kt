/*
 * Declares a single callback that asks the implementer to set up its toolbar.
 */
package com.zalvidor.wave512.interfaces

interface WAVEToolbarContainer {
    fun setupToolbar()
}
