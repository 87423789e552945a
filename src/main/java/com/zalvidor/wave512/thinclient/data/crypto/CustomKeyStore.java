/*
 * Thin static pass-throughs to java.security.KeyStore; SecretKeyWrapper gets its AndroidKeyStore
 * instance and private key entry through them.
 */
package com.zalvidor.wave512.thinclient.data.crypto;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

public class CustomKeyStore {
    public static KeyStore getInstance(String type) throws KeyStoreException {
        return KeyStore.getInstance(type);
    }

    /**
     * Throws the same checked exceptions as KeyStore.getEntry.
     */
    public static KeyStore.Entry getEntry(KeyStore keyStore, String alias, KeyStore.ProtectionParameter protectionParameter) throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        return keyStore.getEntry(alias, protectionParameter);
    }
}
