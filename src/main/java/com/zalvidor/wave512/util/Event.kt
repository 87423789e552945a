/*
 * Wraps a value meant to be handled once. consume hands it out a single time and throws after
 * that, while peek reads it any number of times.
 */
package com.zalvidor.wave512.util

open class Event<out T>(private val content: T) {
    /**
     * This can be read by anyone but is changed only by consume.
     */
    var consumed: Boolean = false
        private set

    fun consume(): T {
        if(consumed){
            throw IllegalAccessException("consume() called while content already consumed")
        }
        consumed = true
        return content
    }

    fun peek(): T = content

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Event<*>

        // Two events are equal only when both their content and their consumed state match, so
        // consuming an event changes its equality and hash.
        if (content != other.content) return false
        if (consumed != other.consumed) return false

        return true
    }

    override fun hashCode(): Int {
        return (content?.hashCode() ?: 0) * 31 + consumed.hashCode()
    }

    override fun toString(): String {
        return "Event[content=$content, consumed=$consumed]"
    }
}
