package com.zalvidor.wave512.thinclient.data.crypto

import android.content.Context
import java.io.IOException
import java.security.GeneralSecurityException

/**
 * The key string returned by generateKey is what getCrypto takes. Both calls may throw security or
 * I/O errors.
 */
interface CryptoFactory {
    /**
     * Generates a new key for use with the Crypto implementation returned by `getCrypto`.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun generateKey(context: Context): String

    /**
     * Returns a Crypto instance with an encryption key.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun getCrypto(context: Context, key: String): Crypto
}
