/*
 * Provides an "AndroidKeyStore" JCA provider for host tests, so that key store code which runs on
 * a device also works under Robolectric. Generator makes a JDK RSA pair and keeps it in the shared
 * entries map, under the alias from its KeyPairGeneratorSpec. Store answers alias, entry and chain
 * lookups from that same map. Every other key store or certificate operation throws
 * UnsupportedOperationException. install() must run before the app is created, so the app's first
 * key store lookup finds this provider.
 */
package com.zalvidor.wave512.start

import android.security.KeyPairGeneratorSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.concurrent.ConcurrentHashMap

/**
 * The host's "AndroidKeyStore", which a device's platform installs in every process before the app
 * starts and Robolectric lacks: JDK RSA pairs kept in memory by alias, as SecretKeyWrapper uses it.
 */
class HostKeyStore : Provider("AndroidKeyStore", "1.0", "test") {
    init {
        // The JCA creates these classes by reflection from their names, so they must stay public
        // with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.RSA", Generator::class.java.name)
    }

    companion object {
        /**
         * Shared by every Generator and Store instance and never cleared, so pairs made in one run
         * remain after a later install().
         */
        val entries = ConcurrentHashMap<String, KeyStore.PrivateKeyEntry>()
        /**
         * Returning Nothing lets one helper serve as the body of overrides with any return type.
         */
        fun no(): Nothing = throw UnsupportedOperationException()

        /** Installs it before an app is made, in place of one that an earlier run installed. */
        @JvmStatic
        fun install() {
            // addProvider ignores a provider whose name is already installed, so any earlier one
            // is removed first.
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(HostKeyStore())
        }
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias = ""
        /**
         * Only the spec-based initialize is supported.
         */
        override fun initialize(k: Int, r: SecureRandom?) = no()
        override fun initialize(p: AlgorithmParameterSpec, r: SecureRandom?) {
            // Any spec other than KeyPairGeneratorSpec fails this cast with ClassCastException.
            alias = (p as KeyPairGeneratorSpec).keystoreAlias
        }
        override fun generateKeyPair() =
            KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().also {
                entries[alias] = KeyStore.PrivateKeyEntry(it.private, arrayOf(Cert(it.public)))
            }
    }

    /** Public key only (as SecretKeyWrapper reads). */
    class Cert(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey() = key
        override fun getEncoded() = no()
        override fun verify(k: PublicKey?) = no()
        override fun verify(k: PublicKey?, p: String?) = no()
        override fun toString() = "Cert"
    }

    class Store : KeyStoreSpi() {
        /**
         * KeyStore.load must be called before any lookup, and here it has nothing to read.
         */
        override fun engineLoad(s: InputStream?, p: CharArray?) {}
        /**
         * A missing alias gives false here and null from the two lookups below.
         */
        override fun engineContainsAlias(a: String) = entries.containsKey(a)
        override fun engineIsKeyEntry(a: String) = no()
        override fun engineIsCertificateEntry(a: String) = no()
        override fun engineGetEntry(a: String, p: KeyStore.ProtectionParameter?) = entries[a]
        override fun engineGetKey(a: String, p: CharArray?) = no()
        override fun engineGetCertificateChain(a: String) = entries[a]?.certificateChain
        override fun engineGetCertificate(a: String) = no()
        override fun engineAliases() = no()
        override fun engineSize() = no()
        override fun engineDeleteEntry(a: String) = no()
        override fun engineGetCreationDate(a: String) = no()
        override fun engineSetKeyEntry(a: String, k: Key, p: CharArray?, c: Array<Certificate>?) = no()
        override fun engineSetKeyEntry(a: String, k: ByteArray, c: Array<Certificate>?) = no()
        override fun engineSetCertificateEntry(a: String, c: Certificate) = no()
        override fun engineGetCertificateAlias(c: Certificate) = no()
        override fun engineStore(s: OutputStream?, p: CharArray?) = no()
    }
}
