package com.zalvidor.wave512.thinclient.data.crypto

import java.security.GeneralSecurityException

/**
 * String-in, string-out cipher. Both directions declare GeneralSecurityException, so every caller
 * must handle failure.
 */
interface Crypto {
    /**
     * Encrypts a String and returns the result as a String.
     *
     * @param data - The String to encrypt.
     */
    @Throws(GeneralSecurityException::class)
    fun encrypt(data: String): String

    /**
     * Decrypts a String and returns the result as a String.
     *
     * @param data - The String to decrypt.
     */
    @Throws(GeneralSecurityException::class)
    fun decrypt(data: String): String
}
