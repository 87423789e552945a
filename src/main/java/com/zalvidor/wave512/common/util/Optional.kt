package com.zalvidor.wave512.common.util

/**
 * A value that may be absent, for streams (RxJava) that cannot carry null. Optional(null) is empty.
 */
class Optional<T>(private val value: T?) {

    val isPresent: Boolean
        get() = value != null

    /**
     * Throws NoSuchElementException when empty; check [isPresent] first.
     */
    fun get(): T = value ?: throw NoSuchElementException("No value present")

    override fun equals(other: Any?): Boolean = other is Optional<*> && other.value == value

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = if (value != null) "Optional($value)" else "Optional.empty"
}
