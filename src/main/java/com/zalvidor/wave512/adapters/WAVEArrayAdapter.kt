package com.zalvidor.wave512.adapters

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Base class for all adapters to be used with ArrayAdapter subclasses.
 *
 */
abstract class WAVEArrayAdapter : ArrayAdapter<Any> {
    constructor(context: Context, resource: Int) : super(context, resource) {}
    /**
     * Unchecked cast: elements are stored as Any with no per-element type check.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(context: Context, resource: Int, objects: List<*>) : super(
        context,
        resource,
        objects as List<Any>
    )

    /**
     * Each subclass reports which adapter kind it is.
     */
    abstract val type: AdapterType
}
