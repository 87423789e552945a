/*
 * Holds a phone line's number, activation flag and current call. Equality and hash use only the
 * number, and toString leaves out phoneCall, whose own toString prints this line.
 */
package com.zalvidor.wave512.thinclient.client

/**
 * A phone line, identified by its number.
 */
data class WtcClientPhoneLine(
    val number: String,
    var phoneCall: WtcClientPhoneCall? = null,
    var isActivated: Boolean = false
) {
    override fun toString(): String {
        return "{number=$number, activated=$isActivated}"
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is WtcClientPhoneLine && number == other.number
    }

    override fun hashCode(): Int {
        return number.hashCode()
    }
}
